/*
 * Logs a user in and passes on the result. It hashes the password with AppConfig.appKey and signs
 * the request with the current uid. On a reply it sets the shared AppConfig login flag and
 * account, posts a LoginResult to OkSdkManager, and tells the LoginView. A single
 * CompositeSubscription holds the requests, so unsubscribe cancels any that are still pending.
 */
package com.EldaLio.module.user.presenter;

import android.content.Context;

import com.EldaLio.config.AppConfig;
import com.EldaLio.data.model.LoginResponse;
import com.EldaLio.data.params.ParamBuilder;
import com.EldaLio.data.net.callback.ApiCallback;
import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.module.user.contract.LoginMvp.LoginContract;
import com.EldaLio.module.user.contract.LoginMvp.LoginView;
import com.EldaLio.net.model.LoginResult;
import com.EldaLio.sdk.OkSdkManager;
import com.EldaLio.utils.HashUtils;
import com.EldaLio.net.api.ApiClient;
import com.EldaLio.net.api.ApiUtils;
import com.EldaLio.user.UserManager;
import com.google.gson.Gson;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class LoginPresenter implements LoginContract {


    private CompositeSubscription subscriptions;

    private Subscription subscription;

    LoginView view;


    public LoginPresenter(LoginView view) {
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
    public void login(Context context,String account, String pass) {

        String password = pass + AppConfig.appKey + pass;

        // The hash input is pass + appKey + pass, the same wrapping used for password changes and
        // resets; only the hash is placed in the query.
        String md5pass = HashUtils.hash(password);


        /***********begin:组装请求参数*********/
        String uid = UserManager.getInstance().getUser().getUid();

        String sign = AppConfig.loginKey + AppConfig.signKey;

        String queryStr = ApiUtils.buildSignedQuery(ParamBuilder.loginParams(context,account, md5pass,uid), sign);

        /****************end***************/


        ApiCallback callback = new ApiCallback<String>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {
                view.onLoginFail(fault);
            }

            @Override
            public void onSuccess(String response) {
                LoginResponse loginResponse = new Gson().fromJson(response, LoginResponse.class);
                // A loginState of 0 sets AppConfig.loginState to true, and any other value sets it
                // to false. Either way, the rest of onSuccess still runs and onLoginSuccess is
                // called.
                if (loginResponse.getLoginState() == 0) {
                    AppConfig.loginState = true;
                } else {
                    AppConfig.loginState = false;
                }
                // Set before postMessage runs, so AppConfig.account already holds the new account
                // when the LoginResult is posted.
                AppConfig.account = account;
                // The answer goes on to OkSdkManager as LoginResult, with the password as typed so
                // that the saved account can log in again from the switch page.
                LoginResult result = new Gson().fromJson(response, LoginResult.class);
                result.setPassword(pass);
                // The same JSON is parsed twice: once as LoginResponse for the flag and the view's
                // message, and once as LoginResult for this message.
                OkSdkManager.getInstance().postMessage(1001, result);
                view.onLoginSuccess(loginResponse.getMessage());
            }
        });


        subscription = ApiClient.getInstance().login(queryStr, uid, callback);


        subscriptions.add(subscription);

    }
}
