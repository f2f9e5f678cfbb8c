/*
 * Pairs the presenter that requests a verification code for an account and changes its password
 * with that code, and the view told of each result.
 */
package com.EldaLio.module.user.contract;

import android.content.Context;

public interface AccountMvp {

    interface AccountContract extends BaseMvp.BaseContract {
        void changePassword(Context context, String account, String pass, String code);

        void requestCode(Context context, String account);
    }

    interface AccountView {
        void setPresenter(AccountContract presenter);

        void onChangePasswordSuccess(String msg);

        void onCodeSent(String msg);

        void onRequestFail(String msg);
    }
}
