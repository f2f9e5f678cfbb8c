/*
 * Pairs the presenter that requests a registration code and registers an account with a password,
 * and the view told of each result.
 */
package com.EldaLio.module.user.contract;

import android.content.Context;

public interface RegisterMvp {

    interface RegisterContract extends BaseMvp.BaseContract {
        void register(Context context, String account, String pass);

        void requestRegisterCode(Context context, String account);
    }

    interface RegisterView {
        void setPresenter(RegisterContract presenter);

        /**
         * A success hands the registered account back with the message.
         */
        void onRegisterSuccess(String msg, String account);

        void onCodeSent(String msg);

        void onRequestFail(String msg);
    }
}
