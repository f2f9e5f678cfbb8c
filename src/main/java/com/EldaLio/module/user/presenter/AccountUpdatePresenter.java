/*
 * Sends an account update that replaces the user's old password with a new one, for an
 * AccountUpdateView that registers with it in the constructor. Both passwords are wrapped with
 * AppConfig.appKey and hashed, then signed together with the current user's uid and sent through
 * ApiClient. The outcome goes to the view's success or fail callback, and requests are collected
 * in one CompositeSubscription that unsubscribe clears.
 */
package com.EldaLio.module.user.presenter;

import android.content.Context;

import com.EldaLio.config.AppConfig;
import com.EldaLio.data.model.BaseResponse;
import com.EldaLio.data.params.ParamBuilder;
import com.EldaLio.data.net.callback.ApiCallback;
import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.module.user.contract.AccountUpdateMvp.AccountUpdateContract;
import com.EldaLio.module.user.contract.AccountUpdateMvp.AccountUpdateView;
import com.EldaLio.utils.HashUtils;
import com.EldaLio.net.api.ApiClient;
import com.EldaLio.net.api.ApiUtils;
import com.EldaLio.user.UserManager;
import com.google.gson.Gson;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class AccountUpdatePresenter implements AccountUpdateContract {

    private CompositeSubscription subscriptions;

    private Subscription subscription;

    AccountUpdateView view;


    public AccountUpdatePresenter(AccountUpdateView view) {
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
    public void updateAccount(Context context,String oldPassword, String newPassword) {


        /***********begin:请求组装数据*********/
        String oldPass = oldPassword + AppConfig.appKey + oldPassword;

        String newPass = newPassword + AppConfig.appKey + newPassword;

        // Old and new passwords go through the same wrap-and-hash step that LoginPresenter uses,
        // password + appKey + password, so both are sent only as hashes.
        String oldHash = HashUtils.hash(oldPass);

        String newHash = HashUtils.hash(newPass);


        /********begin:请求发送 Uid验签*******/
        String uid = UserManager.getInstance().getUser().getUid();

        String sign = AppConfig.loginKey + AppConfig.signKey;

        // The uid appears twice: inside the signed parameters, and as a separate argument to
        // updateAccount.
        String query = ApiUtils.buildSignedQuery(ParamBuilder.updateAccountParams(context,oldHash,newHash,uid), sign);

        /********end:请求发送 Uid验签*********/


        ApiCallback callback = new ApiCallback<String>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {
                view.onUpdateAccountFail(fault);
            }

            @Override
            public void onSuccess(String response) {
                // Success is reported whenever the request itself succeeds. The response's code is
                // not checked here; only its message is passed on.
                BaseResponse base = new Gson().fromJson(response, BaseResponse.class);
                view.onUpdateAccountSuccess(base.getMessage());
            }
        });


        subscription = ApiClient.getInstance().updateAccount(query, uid, callback);


        subscriptions.add(subscription);

    }
}
