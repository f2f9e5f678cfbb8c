/*
 * Drives the account screen's two server calls, changing the password and asking for a
 * verification code, for an AccountView that it registers itself with in its constructor. Each
 * call builds parameters through ParamBuilder, signs them with ApiUtils.buildSignedQuery, starts
 * the request through the ApiClient singleton and adds the returned Subscription to one
 * CompositeSubscription. Results come back through an ApiCallback wrapping a ResponseListener,
 * whose callbacks parse the JSON with Gson and hand messages to the view. Calling unsubscribe
 * cancels every request started here that is still pending.
 */
package com.EldaLio.module.user.presenter;

import android.content.Context;

import com.EldaLio.config.AppConfig;
import com.EldaLio.data.model.AccountResponse;
import com.EldaLio.data.model.BaseResponse;
import com.EldaLio.data.params.ParamBuilder;
import com.EldaLio.data.net.callback.ApiCallback;
import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.module.user.contract.AccountMvp.AccountContract;
import com.EldaLio.module.user.contract.AccountMvp.AccountView;
import com.EldaLio.utils.HashUtils;
import com.EldaLio.net.api.ApiClient;
import com.EldaLio.net.api.ApiUtils;
import com.EldaLio.user.UserManager;
import com.google.gson.Gson;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class AccountPresenter implements AccountContract {

    /**
     * Holds every request this presenter starts. unsubscribe clears it, which cancels them all,
     * and it stays usable for later calls.
     */
    private CompositeSubscription subscriptions;

    /**
     * Only the latest request. Each call overwrites it before adding it to subscriptions, so
     * cancelling goes through subscriptions.
     */
    private Subscription subscription;

    AccountView view;


    public AccountPresenter(AccountView view) {
        this.view = view;
        // Hands this presenter to the view during construction, before subscriptions has been
        // created.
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
    public void changePassword(Context context,String account, String pass, String code) {

          /***********begin:组装数据*********/

        String password = pass + AppConfig.appKey + pass;

        // The plain password is wrapped as pass + AppConfig.appKey + pass before hashing. For pass
        // "abc", the hashed input is "abc", then the app key, then "abc" again; only the hash goes
        // into the query.
        String md5pass = HashUtils.hash(password);


        /***********begin:请求发送token*********/
        String uid = UserManager.getInstance().getUser().getUid();

        // Requests made for the logged-in user are signed with loginKey + signKey, while
        // requestCode below signs with appKey + signKey.
        String sign = AppConfig.loginKey + AppConfig.signKey;

        String query = ApiUtils.buildSignedQuery(ParamBuilder.changePasswordParams(context,account,md5pass,code,uid), sign);


        ApiCallback callback = new ApiCallback<String>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {

                view.onRequestFail(fault);

            }

            @Override
            public void onSuccess(String response) {
                AccountResponse accountResponse = new Gson().fromJson(response, AccountResponse.class);

                // An accountState of 0 sets the shared AppConfig.accountState flag to true, and
                // any other value sets it to false. onChangePasswordSuccess is called either way.
                if (accountResponse.getAccountState() == 0) {

                    AppConfig.accountState = true;

                } else {
                    AppConfig.accountState = false;
                }
                view.onChangePasswordSuccess(accountResponse.getMessage());
            }
        });

        subscription = ApiClient.getInstance().changePassword(query, uid, callback);

        subscriptions.add(subscription);


    }

    @Override
    public void requestCode(Context context,String account) {

        // This code type is sent through verifyCodeParams. PasswordPresenter and RegisterPresenter
        // send "4" and "3" through the same call.
        String codeType = "2";

        String signed = ApiUtils.buildSignedQuery(ParamBuilder.verifyCodeParams(context,account,codeType),AppConfig.appKey + AppConfig.signKey);

         ApiCallback  callback = new ApiCallback<String>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {

                view.onRequestFail(fault);

            }

            @Override
            public void onSuccess(String response) {
                BaseResponse base = new Gson().fromJson(response, BaseResponse.class);

                view.onCodeSent(base.getMessage());

            }
        });


        subscription= ApiClient.getInstance().requestVerifyCode(signed,callback);


        subscriptions.add(subscription);

    }
}
