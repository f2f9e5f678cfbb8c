/*
 * Sends the chosen server and role name for the current user, and loads the user's role info,
 * reporting both to a ServerInfoView. Each method signs its parameters with loginKey + signKey and
 * the uid from UserManager, starts the call through ApiClient and adds it to one
 * CompositeSubscription. unsubscribe clears that to cancel whatever is pending. updateServerInfo
 * also sets the shared static AppConfig.serverInfoState flag.
 */
package com.EldaLio.module.user.presenter;

import android.content.Context;

import com.EldaLio.config.AppConfig;
import com.EldaLio.data.model.RoleInfoResponse;
import com.EldaLio.data.model.ServerInfoResponse;
import com.EldaLio.data.params.ParamBuilder;
import com.EldaLio.data.net.callback.ApiCallback;
import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.module.user.contract.ServerInfoMvp.ServerInfoContract;
import com.EldaLio.module.user.contract.ServerInfoMvp.ServerInfoView;
import com.EldaLio.net.api.ApiClient;
import com.EldaLio.net.api.ApiUtils;
import com.EldaLio.user.UserManager;
import com.google.gson.Gson;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class ServerInfoPresenter implements ServerInfoContract {

    private CompositeSubscription subscriptions;

    private Subscription subscription;

    ServerInfoView view;

    public ServerInfoPresenter(ServerInfoView view) {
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
    public void updateServerInfo(Context context,String serverId, String roleName) {

        String uid = UserManager.getInstance().getUser().getUid();

        String sign = AppConfig.loginKey + AppConfig.signKey;

        // serverId, roleName and uid all go into the signed query, and the uid is also passed
        // separately to updateServerInfo.
        String param = ApiUtils.buildSignedQuery(ParamBuilder.serverInfoParams(context,serverId, roleName,uid), sign);

        subscription = ApiClient.getInstance().updateServerInfo(param, uid, new ApiCallback<>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {
                view.onUpdateServerInfoFail(fault);
            }

            @Override
            public void onSuccess(String response) {
                ServerInfoResponse serverInfoResponse = new Gson().fromJson(response, ServerInfoResponse.class);

                // A serverInfoState of 0 sets AppConfig.serverInfoState to true, and any other
                // value sets it to false. Success is reported to the view either way.
                if (serverInfoResponse.getServerInfoState() == 0) {
                    AppConfig.serverInfoState = true;
                } else {
                    AppConfig.serverInfoState = false;
                }

                view.onUpdateServerInfoSuccess(serverInfoResponse.getMessage());
            }
        }));

        subscriptions.add(subscription);


    }

    @Override
    public void loadRoleInfo(Context context) {

        String uid = UserManager.getInstance().getUser().getUid();

        String sign = AppConfig.loginKey + AppConfig.signKey;

        // roleInfoParams takes only the context and uid; no serverId is sent with this request.
        String param = ApiUtils.buildSignedQuery(ParamBuilder.roleInfoParams(context,uid), sign);

        subscription = ApiClient.getInstance().loadRoleInfo(param, uid,new ApiCallback<>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {
                view.onLoadRoleInfoFail(fault);
            }

            @Override
            public void onSuccess(String response) {

                Gson gson = new Gson();

                RoleInfoResponse roleInfo = gson.fromJson(response, RoleInfoResponse.class);

                // The code is not checked here. It goes to the view along with the data, so the
                // view decides what a non-zero code means.
                view.onLoadRoleInfoSuccess(roleInfo.getCode(), roleInfo.getData());

            }
        }));
        subscriptions.add(subscription);
    }

}
