/*
 * Pairs the presenter that loads one page of gift bags with the view that shows the list or a
 * failure message.
 */
package com.EldaLio.module.user.contract;

import android.content.Context;

import com.EldaLio.data.model.GiftBagItem;

import java.util.List;

public interface GiftBagListMvp {

    interface GiftBagListContract extends BaseMvp.BaseContract {
        /**
         * page is a page number; BaseAccountActivity always passes 1.
         */
        void loadGiftBagList(Context context, int page);
    }

    interface GiftBagListView {
        void setPresenter(GiftBagListContract presenter);

        void showGiftBagData(List<GiftBagItem> giftBags);

        void getGiftBagFailed(String msg);
    }
}
