/*
 * Shows each saved account from AccountUtil.getLoginUsers as one button, in the order that list
 * gives, and logs the tapped account in again with its stored name and password. A LoginPresenter
 * is built in onCreate, and the presenter field is assigned only in setPresenter, so every tap and
 * onDestroy rely on that call having happened. A login success shows a toast and closes the
 * screen. A failure writes the reason to the message line and leaves the list open.
 */
package com.EldaLio.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EldaLio.module.user.contract.LoginMvp.LoginContract;
import com.EldaLio.module.user.contract.LoginMvp.LoginView;
import com.EldaLio.module.user.presenter.LoginPresenter;
import com.EldaLio.user.LoginUser;
import com.EldaLio.utils.AccountUtil;
import com.EldaLio.utils.ResourceUtils;
import com.EldaLio.utils.ToastUtil;

/**
 * The saved accounts, newest first: a tap logs that account in again.
 */
public class SwitchAccountActivity extends Activity implements LoginView {

    private LoginContract presenter;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getId(this, "ok_activity_switch", "layout"));
        message = (TextView) findViewById(ResourceUtils.getId(this, "ok_switch_message", "id"));
        // The new presenter is not stored here; the field gets its value only through
        // setPresenter.
        new LoginPresenter(this);
        LinearLayout users = (LinearLayout) findViewById(ResourceUtils.getId(this, "ok_switch_users", "id"));
        for (final LoginUser user : AccountUtil.getLoginUsers()) {
            Button button = new Button(this);
            button.setText(user.getUserName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own final loop variable, so every button logs in
                    // with the account it was built for.
                    presenter.login(SwitchAccountActivity.this, user.getUserName(), user.getPassword());
                }
            });
            users.addView(button);
        }
        findViewById(ResourceUtils.getId(this, "ok_switch_other", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SwitchAccountActivity.this, LoginActivity.class));
                // finish() takes this screen off the back stack, so Back from LoginActivity does
                // not come back here.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter's work before the activity goes.
        presenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void setPresenter(LoginContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoginSuccess(String msg) {
        ToastUtil.show(this, msg);
        finish();
    }

    @Override
    public void onLoginFail(String msg) {
        // Only the message line changes, so the user can tap another account.
        message.setText(msg);
    }
}
