/*
 * Loads one page of the gift bag list for the current user and shows it on a GiftBagListView. The
 * page number and uid are signed with loginKey + signKey and sent through ApiClient. The response
 * is parsed with Gson and turned into either a list for the view or a failure message. Pending
 * requests are held in a CompositeSubscription that unsubscribe clears.
 */
package com.EldaLio.module.user.presenter;

import android.content.Context;

import com.EldaLio.config.AppConfig;
import com.EldaLio.data.model.GiftBagItem;
import com.EldaLio.data.model.GiftBagListResponse;
import com.EldaLio.data.params.ParamBuilder;
import com.EldaLio.data.net.callback.ApiCallback;
import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.module.user.contract.GiftBagListMvp.GiftBagListContract;
import com.EldaLio.module.user.contract.GiftBagListMvp.GiftBagListView;
import com.EldaLio.utils.LogUtil;
import com.EldaLio.net.api.ApiClient;
import com.EldaLio.net.api.ApiUtils;
import com.EldaLio.user.UserManager;
import com.google.gson.Gson;

import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class GiftBagListPresenter implements GiftBagListContract {

    private CompositeSubscription subscriptions;

    private Subscription subscription;

    GiftBagListView view;

    public GiftBagListPresenter(GiftBagListView view) {
        this.view = view;
        view.setPresenter(this);
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        subscriptions.clear();
    }

    @Override
    public void loadGiftBagList(Context context,int page) {
        String uid = UserManager.getInstance().getUser().getUid();
        String sign = AppConfig.loginKey + AppConfig.signKey;
        // page is passed to giftBagListParams as given, and the uid is sent both inside the signed
        // query and as loadGiftBagList's own argument.
        String param = ApiUtils.buildSignedQuery(ParamBuilder.giftBagListParams(context,uid,page), sign);
        subscription = ApiClient.getInstance().loadGiftBagList(param, uid, new ApiCallback<>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {
                view.getGiftBagFailed(fault);
            }

            @Override
            public void onSuccess(String response) {
                GiftBagListResponse giftBagListResponse = new Gson().fromJson(response, GiftBagListResponse.class);

                // Only code 1 counts as a server failure here. Code 0, or any other value, falls
                // through to the data check.
                if (giftBagListResponse.getCode() == 1) {
                    view.getGiftBagFailed(giftBagListResponse.getMessage());
                } else {
                    List<GiftBagItem> giftBags = giftBagListResponse.getData();

                    // A null or empty list is reported through getGiftBagFailed with the string
                    // "noData", so the view gets this literal in the same callback that carries
                    // server messages and transport faults.
                    if (giftBags != null && giftBags.size() > 0)
                    {
                        view.showGiftBagData(giftBags);
                    }
                    else
                    {
                        view.getGiftBagFailed("noData");
                    }

                }
                // Runs after both branches, so the raw response is logged for failures and data
                // alike.
                LogUtil.debug("获取礼包数据  ------->    " + response);
            }
        }));
        subscriptions.add(subscription);
    }
}
