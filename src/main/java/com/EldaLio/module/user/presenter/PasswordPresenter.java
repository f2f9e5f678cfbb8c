/*
 * Handles a forgotten password. requestResetCode asks the server to send a verification code, and
 * resetPassword sends the account, that code and a hashed new password. Neither call reads a uid
 * from UserManager, and both are signed with appKey + signKey instead of the login key. Replies
 * and transport failures go to the PasswordView, and every request is held in a
 * CompositeSubscription that unsubscribe clears.
 */
package com.EldaLio.module.user.presenter;

import android.content.Context;

import com.EldaLio.config.AppConfig;
import com.EldaLio.data.model.BaseResponse;
import com.EldaLio.data.params.ParamBuilder;
import com.EldaLio.data.net.callback.ApiCallback;
import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.module.user.contract.PasswordMvp.PasswordContract;
import com.EldaLio.module.user.contract.PasswordMvp.PasswordView;
import com.EldaLio.utils.HashUtils;
import com.EldaLio.net.api.ApiClient;
import com.EldaLio.net.api.ApiUtils;
import com.google.gson.Gson;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class PasswordPresenter implements PasswordContract {

    private CompositeSubscription subscriptions;

    private Subscription subscription;

    PasswordView view;


    public PasswordPresenter(PasswordView view) {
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
    public void resetPassword(Context context,String newPassword,String account,String code) {


        /***********begin:加密重置密码,组装请求参数*********/

        String password = newPassword + AppConfig.appKey + newPassword;

        // The new password is wrapped as newPassword + appKey + newPassword before hashing, the
        // same form LoginPresenter hashes at login.
        String md5pass = HashUtils.hash(password);

        // No uid is read in this method, and the signature uses appKey + signKey rather than
        // loginKey + signKey.
        String sign = AppConfig.appKey + AppConfig.signKey;

        String param = ApiUtils.buildSignedQuery(ParamBuilder.resetPasswordParams(context,account,code,md5pass), sign);




        ApiCallback callback = new ApiCallback<String>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {

                view.onRequestFail(fault);
            }

            @Override
            public void onSuccess(String response) {
                BaseResponse baseResponse = new Gson().fromJson(response, BaseResponse.class);

                // Code 0 is a reset. Any other code shows the server's message as a failure.
                if (baseResponse.getCode() == 0) {
                    view.onResetPasswordSuccess(baseResponse.getMessage());
                } else {
                    view.onRequestFail(baseResponse.getMessage());
                }

            }
        });

        // resetPassword takes no uid argument, unlike the logged-in calls in the other presenters.
        subscription = ApiClient.getInstance().resetPassword(param, callback);

        subscriptions.add(subscription);


    }

    @Override
    public void requestResetCode(Context context, String account) {

        // Code type "4" is sent for the reset code. AccountPresenter and RegisterPresenter send
        // "2" and "3" through the same verifyCodeParams call.
        String codeType = "4";

        String signed = ApiUtils.buildSignedQuery(ParamBuilder.verifyCodeParams(context,account,codeType),AppConfig.appKey + AppConfig.signKey);

        ApiCallback callback = new ApiCallback<String>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {

                view.onRequestFail(fault);

            }

            @Override
            public void onSuccess(String response) {

                BaseResponse base = new Gson().fromJson(response, BaseResponse.class);

                // The response's code is not checked, so any reply that parses is shown through
                // onCodeSent with its message.
                view.onCodeSent(base.getMessage());

            }
        });


        subscription = ApiClient.getInstance().requestVerifyCode(signed, callback);

        subscriptions.add(subscription);


    }
}
