/*
 * Pairs the presenter that logs in with an account and a password with the view told of success or
 * failure; SwitchAccountActivity implements that view.
 */
package com.EldaLio.module.user.contract;

import android.content.Context;

public interface LoginMvp {

    interface LoginContract extends BaseMvp.BaseContract {
        void login(Context context, String account, String pass);
    }

    interface LoginView {
        void setPresenter(LoginContract presenter);

        void onLoginSuccess(String msg);

        void onLoginFail(String msg);
    }
}
