/*
 * Pairs the presenter that requests a reset code for an account and then resets its password with
 * that code, and the view told of each result.
 */
package com.EldaLio.module.user.contract;

import android.content.Context;

public interface PasswordMvp {

    interface PasswordContract extends BaseMvp.BaseContract {
        void resetPassword(Context context, String newPassword, String account, String code);

        void requestResetCode(Context context, String account);
    }

    interface PasswordView {
        void setPresenter(PasswordContract presenter);

        void onResetPasswordSuccess(String msg);

        void onCodeSent(String msg);

        void onRequestFail(String msg);
    }
}
