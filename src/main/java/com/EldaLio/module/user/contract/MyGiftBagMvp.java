/*
 * Pairs the presenter that loads one page of the user's claimed gift bags with the view that shows
 * them or a failure message.
 */
package com.EldaLio.module.user.contract;

import android.content.Context;

import com.EldaLio.data.model.GiftBagItem;

import java.util.List;

public interface MyGiftBagMvp {

    interface MyGiftBagContract extends BaseMvp.BaseContract {
        void loadMyGiftBag(Context context, int page);
    }

    interface MyGiftBagView {
        void setPresenter(MyGiftBagContract presenter);

        void loadMyGiftBagSuccess(List<GiftBagItem> giftBags);

        void loadMyGiftBagByIdFail(String msg);
    }
}
