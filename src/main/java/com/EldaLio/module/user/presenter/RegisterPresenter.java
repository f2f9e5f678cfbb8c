/*
 * Registers a new account and requests the registration verification code, reporting both to a
 * RegisterView. register signs with loginKey + signKey and the uid from UserManager. On a reply it
 * sets both AppConfig.accountState and AppConfig.loginState from the response, then passes the
 * message and data to the view. requestRegisterCode signs with appKey + signKey and uses no uid.
 * Both kinds of request go into one CompositeSubscription that unsubscribe clears.
 */
package com.EldaLio.module.user.presenter;

import android.content.Context;

import com.EldaLio.config.AppConfig;
import com.EldaLio.data.model.BaseResponse;
import com.EldaLio.data.model.RegisterResponse;
import com.EldaLio.data.params.ParamBuilder;
import com.EldaLio.data.net.callback.ApiCallback;
import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.module.user.contract.RegisterMvp.RegisterContract;
import com.EldaLio.module.user.contract.RegisterMvp.RegisterView;
import com.EldaLio.net.api.ApiClient;
import com.EldaLio.net.api.ApiUtils;
import com.EldaLio.user.UserManager;
import com.google.gson.Gson;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * description ： 注册逻辑层 P层
 */
public class RegisterPresenter implements RegisterContract {

    /**
     * Collects every request this presenter starts, so that unsubscribe can cancel them all at
     * once.
     */
    private CompositeSubscription subscriptions;
    /**
     * Only the latest request, overwritten on each call.
     */
    private Subscription subscription;


    RegisterView view;

    public RegisterPresenter(RegisterView view) {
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
    public void register(Context mContext, String account, String pass) {

        String uid = UserManager.getInstance().getUser().getUid();

        String sign = AppConfig.loginKey + AppConfig.signKey;

        // The uid goes into the signed query and again as register's own argument.
        String queryStr = ApiUtils.buildSignedQuery(ParamBuilder.registerParams(mContext,account, pass,uid), sign);


        ApiCallback callback = new ApiCallback<String>(true,mContext, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {

                view.onRequestFail(fault);
            }

            @Override
            public void onSuccess(String response) {
                RegisterResponse registerResponse = new Gson().fromJson(response, RegisterResponse.class);

                // For each state, 0 means true and anything else means false. For example,
                // accountState 0 with loginState 1 leaves accountState true and loginState false,
                // and onRegisterSuccess is still called.
                if (registerResponse.getAccountState() == 0) {
                    AppConfig.accountState = true;
                } else {
                    AppConfig.accountState = false;
                }

                if (registerResponse.getLoginState() == 0) {
                    AppConfig.loginState = true;
                } else {
                    AppConfig.loginState = false;
                }
                view.onRegisterSuccess(registerResponse.getMessage(), registerResponse.getData());
            }
        });


        subscription = ApiClient.getInstance().register(queryStr, uid,callback);

        subscriptions.add(subscription);

    }

    @Override
    public void requestRegisterCode(Context context, String account) {

        // "3" is the type sent for registration codes. The other presenters send "2" and "4"
        // through the same verifyCodeParams call.
        String codeType = "3";

        String signed = ApiUtils.buildSignedQuery(ParamBuilder.verifyCodeParams(context,account,codeType),AppConfig.appKey + AppConfig.signKey);

        ApiCallback callback = new ApiCallback<String>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {

                view.onRequestFail(fault);

            }

            @Override
            public void onSuccess(String response) {

                BaseResponse base = new Gson().fromJson(response, BaseResponse.class);

                // As in the other code requests, the reply's code is not checked before
                // onCodeSent.
                view.onCodeSent(base.getMessage());

            }
        });


        subscription = ApiClient.getInstance().requestVerifyCode(signed, callback);

        subscriptions.add(subscription);


    }
}
