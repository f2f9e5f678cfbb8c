/*
 * One Activity acts as the view for three presenters. Each presenter is constructed with this page
 * and then dropped; the fields are filled only through the setPresenter callbacks, so onClick and
 * onDestroy depend on those having run during onCreate. Input fields are read trimmed. Messages go
 * to the message TextView. Only a successful login shows a toast and finishes the page, and a
 * successful registration goes straight on to a login.
 */
package com.EldaLio.module.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.EldaLio.module.user.contract.LoginMvp.LoginContract;
import com.EldaLio.module.user.contract.LoginMvp.LoginView;
import com.EldaLio.module.user.contract.PasswordMvp.PasswordContract;
import com.EldaLio.module.user.contract.PasswordMvp.PasswordView;
import com.EldaLio.module.user.contract.RegisterMvp.RegisterContract;
import com.EldaLio.module.user.contract.RegisterMvp.RegisterView;
import com.EldaLio.module.user.presenter.LoginPresenter;
import com.EldaLio.module.user.presenter.PasswordPresenter;
import com.EldaLio.module.user.presenter.RegisterPresenter;
import com.EldaLio.utils.ResourceUtils;
import com.EldaLio.utils.ToastUtil;

/**
 * The login page: log in, register with a code, or reset a forgotten password with a code.
 */
public class LoginActivity extends Activity implements LoginView, RegisterView, PasswordView, View.OnClickListener {

    private LoginContract loginPresenter;
    private RegisterContract registerPresenter;
    private PasswordContract passwordPresenter;

    private EditText account;
    private EditText password;
    private EditText code;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are resolved by name at runtime through ResourceUtils, not
        // through R constants.
        setContentView(ResourceUtils.getId(this, "ok_activity_login", "layout"));
        account = (EditText) view("ok_login_account");
        password = (EditText) view("ok_login_password");
        code = (EditText) view("ok_login_code");
        message = (TextView) view("ok_login_message");
        // All five buttons share this page's onClick.
        for (String button : new String[]{"ok_login_button", "ok_register_button", "ok_register_code_button",
                "ok_reset_code_button", "ok_reset_button"}) {
            view(button).setOnClickListener(this);
        }
        new LoginPresenter(this);
        new RegisterPresenter(this);
        new PasswordPresenter(this);
    }

    private View view(String name) {
        return findViewById(ResourceUtils.getId(this, name, "id"));
    }

    /**
     * Trimmed, so spaces around an account, password or code are never sent.
     */
    private static String text(EditText edit) {
        return edit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name on each click, and the first matching branch handles it; an
        // unknown id does nothing.
        int id = v.getId();
        if (id == ResourceUtils.getId(this, "ok_login_button", "id")) {
            loginPresenter.login(this, text(account), text(password));
        } else if (id == ResourceUtils.getId(this, "ok_register_button", "id")) {
            registerPresenter.register(this, text(account), text(password));
        } else if (id == ResourceUtils.getId(this, "ok_register_code_button", "id")) {
            registerPresenter.requestRegisterCode(this, text(account));
        } else if (id == ResourceUtils.getId(this, "ok_reset_code_button", "id")) {
            passwordPresenter.requestResetCode(this, text(account));
        } else if (id == ResourceUtils.getId(this, "ok_reset_button", "id")) {
            // Arguments go as password, account, code, in that order.
            passwordPresenter.resetPassword(this, text(password), text(account), text(code));
        }
    }

    @Override
    protected void onDestroy() {
        // The presenters unsubscribe before super.onDestroy, so their pending requests stop
        // reporting to this page.
        loginPresenter.unsubscribe();
        registerPresenter.unsubscribe();
        passwordPresenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void setPresenter(LoginContract presenter) {
        loginPresenter = presenter;
    }

    @Override
    public void setPresenter(RegisterContract presenter) {
        registerPresenter = presenter;
    }

    @Override
    public void setPresenter(PasswordContract presenter) {
        passwordPresenter = presenter;
    }

    @Override
    public void onLoginSuccess(String msg) {
        ToastUtil.show(this, msg);
        // ExampleGame waits for this finish by polling isFinishing.
        finish();
    }

    @Override
    public void onLoginFail(String msg) {
        // On failure the page stays open and shows the message.
        message.setText(msg);
    }

    /** A new account logs in at once, with the password just registered. */
    @Override
    public void onRegisterSuccess(String msg, String registered) {
        message.setText(msg);
        // Logs in with the account the server returned, not the typed one, plus the password still
        // in the field. For example, typing player1/secret1 registers, then logs in as the
        // returned account with secret1.
        loginPresenter.login(this, registered, text(password));
    }

    @Override
    public void onResetPasswordSuccess(String msg) {
        message.setText(msg);
    }

    @Override
    public void onCodeSent(String msg) {
        message.setText(msg);
    }

    @Override
    public void onRequestFail(String msg) {
        message.setText(msg);
    }
}
