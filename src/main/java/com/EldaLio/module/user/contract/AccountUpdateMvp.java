/*
 * Pairs the presenter that changes the password given the old one with the view told of success or
 * failure; BaseAccountActivity implements that view.
 */
package com.EldaLio.module.user.contract;

import android.content.Context;

public interface AccountUpdateMvp {

    interface AccountUpdateContract extends BaseMvp.BaseContract {
        void updateAccount(Context context, String oldPassword, String newPassword);
    }

    interface AccountUpdateView {
        void setPresenter(AccountUpdateContract presenter);

        void onUpdateAccountSuccess(String msg);

        void onUpdateAccountFail(String msg);
    }
}
