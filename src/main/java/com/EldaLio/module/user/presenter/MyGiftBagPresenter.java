/*
 * Loads one page of the gift bags the current user already holds, and hands the list or a failure
 * message to a MyGiftBagView. The uid and page are signed with loginKey + signKey and sent through
 * ApiClient. The request is kept in a CompositeSubscription that unsubscribe clears.
 */
package com.EldaLio.module.user.presenter;

import android.content.Context;

import com.EldaLio.data.model.MyGiftBagResponse;
import com.EldaLio.data.params.ParamBuilder;
import com.EldaLio.data.net.callback.ApiCallback;
import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.module.user.contract.MyGiftBagMvp.MyGiftBagContract;
import com.EldaLio.module.user.contract.MyGiftBagMvp.MyGiftBagView;
import com.EldaLio.utils.LogUtil;
import com.EldaLio.net.api.ApiClient;
import com.EldaLio.net.api.ApiUtils;
import com.EldaLio.config.AppConfig;
import com.EldaLio.user.UserManager;
import com.google.gson.Gson;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MyGiftBagPresenter implements MyGiftBagContract {

    private CompositeSubscription subscriptions;

    private Subscription subscription;

   MyGiftBagView view;

    public MyGiftBagPresenter(MyGiftBagView view) {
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
    public void loadMyGiftBag(Context context,int page) {


        String uid = UserManager.getInstance().getUser().getUid();

        String sign = AppConfig.loginKey + AppConfig.signKey;

        String query = ApiUtils.buildSignedQuery(ParamBuilder.myGiftBagParams(context,uid,page), sign);

        // The uid is passed both inside the signed query and as loadMyGiftBag's own argument.
        subscription = ApiClient.getInstance().loadMyGiftBag(query, uid,new ApiCallback<>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {

                view.loadMyGiftBagByIdFail(fault);

                LogUtil.debug("我的礼包列表失败 " + fault);

            }

            @Override
            public void onSuccess(String response) {

                LogUtil.debug("我的礼包列表成功 " + response);

                Gson gson = new Gson();

                MyGiftBagResponse giftBagResponse = gson.fromJson(response, MyGiftBagResponse.class);

                // Code 0 passes getData to the view without checking for null or an empty list,
                // unlike GiftBagListPresenter. Any other code forwards the server's message
                // through the same fail callback used for transport errors.
                if (giftBagResponse.getCode() == 0) {

                    view.loadMyGiftBagSuccess(giftBagResponse.getData());
                } else {
                    view.loadMyGiftBagByIdFail(giftBagResponse.getMessage());
                }

            }
        }));

        subscriptions.add(subscription);
    }
}
