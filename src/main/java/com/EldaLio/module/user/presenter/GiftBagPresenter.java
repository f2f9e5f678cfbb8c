/*
 * Backs the gift bag claim screen. It loads a gift's detail, the server list, and the current
 * user's roles on a chosen server, and then claims the gift for a given server and role. Each
 * method reads the uid from UserManager, signs its parameters with loginKey + signKey, starts the
 * request through ApiClient and adds the Subscription to one CompositeSubscription, so unsubscribe
 * cancels everything still in flight. loadServerRoleList and receiveGiftBag both take a serverId
 * from the caller, and receiveGiftBag also takes a roleId; nothing here keeps results between
 * calls.
 */
package com.EldaLio.module.user.presenter;

import android.content.Context;

import com.EldaLio.config.AppConfig;
import com.EldaLio.data.model.GiftBagDetailResponse;
import com.EldaLio.data.model.GiftBagResponse;
import com.EldaLio.data.model.ServerListResponse;
import com.EldaLio.data.model.ServerRoleListResponse;
import com.EldaLio.data.params.ParamBuilder;
import com.EldaLio.data.net.callback.ApiCallback;
import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.module.user.contract.GiftBagMvp.GiftBagContract;
import com.EldaLio.module.user.contract.GiftBagMvp.GiftBagView;
import com.EldaLio.utils.LogUtil;
import com.EldaLio.net.api.ApiClient;
import com.EldaLio.net.api.ApiUtils;
import com.EldaLio.user.UserManager;
import com.google.gson.Gson;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class GiftBagPresenter implements GiftBagContract {

    private CompositeSubscription subscriptions;

    /**
     * Overwritten by each of the four requests; cancelling goes through subscriptions.
     */
    private Subscription subscription;

    GiftBagView view;

    public GiftBagPresenter(GiftBagView view) {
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
    public void loadGiftBagDetailById(Context context, String giftId) {


        String uid = UserManager.getInstance().getUser().getUid();

        String sign = AppConfig.loginKey + AppConfig.signKey;

        String param = ApiUtils.buildSignedQuery(ParamBuilder.giftBagDetailParams(context,giftId,uid), sign);

        // The uid is passed to loadGiftBagDetail as its own argument, in addition to being inside
        // the signed query.
        subscription = ApiClient.getInstance().loadGiftBagDetail(param, uid,new ApiCallback<>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {

                view.loadGiftBagDetailByIdFail(fault);

                LogUtil.debug("礼包信息接口参数获取失败  ------>" + fault);
            }

            @Override
            public void onSuccess(String response) {

                // The raw response is logged before parsing, so it still reaches the log if Gson
                // throws on malformed JSON.
                LogUtil.debug("礼包信息接口参数获取成功   ------> " + response);

                Gson gson = new Gson();

                GiftBagDetailResponse giftBag = gson.fromJson(response, GiftBagDetailResponse.class);

                // Code 0 means the detail is in getData. Any other code replaces the server's
                // message with a fixed failure text.
                if (giftBag.getCode() == 0) {
                    view.loadGiftBagDetailByIdSuccess(giftBag.getData());
                } else {
                    view.loadGiftBagDetailByIdFail("获取礼包详情失败");
                }

            }
        }));

        subscriptions.add(subscription);


    }

    @Override
    public void loadServerList(Context context) {

        String uid = UserManager.getInstance().getUser().getUid();

        String sign = AppConfig.loginKey + AppConfig.signKey;

        // serverListParams takes only the context. The uid read above goes to ApiClient as a
        // separate argument, not into the signed query.
        String param = ApiUtils.buildSignedQuery(ParamBuilder.serverListParams(context), sign);

        subscription = ApiClient.getInstance().loadServerList(param, uid,new ApiCallback<>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {

                view.getServerListFail(fault);

                LogUtil.debug("获取服务器列表接口参数失败  ------>" + fault);
            }

            @Override
            public void onSuccess(String response) {

                LogUtil.debug("礼获取服务器列表接口参数成功   ------> " + response);

                Gson gson = new Gson();

                ServerListResponse serverListResponse = gson.fromJson(response, ServerListResponse.class);

                // Code 0 hands the list to the view. Any other code shows a fixed message instead
                // of the server's own message.
                if (serverListResponse.getCode() == 0) {
                    view.getServerListSuccess(serverListResponse.getData());
                } else {
                    view.getServerListFail("没有区服列表");
                }

            }
        }));

        subscriptions.add(subscription);
    }

    @Override
    public void loadServerRoleList(Context context, String serverId) {

        String uid = UserManager.getInstance().getUser().getUid();

        String sign = AppConfig.loginKey + AppConfig.signKey;

        // Both uid and serverId go into the signed query, so the role list asked for is this
        // user's on that one server.
        String param = ApiUtils.buildSignedQuery(ParamBuilder.serverRoleListParams(context, uid, serverId), sign);


        subscription = ApiClient.getInstance().loadServerRoleList(param, uid,new ApiCallback<>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {

                view.getServerRoleListFail(fault);

                LogUtil.debug("获取服务器角色列表接口参数失败  ------>" + fault);
            }

            @Override
            public void onSuccess(String response) {

                LogUtil.debug("礼获取服务器角色列表接口参数成功   ------> " + response);

                Gson gson = new Gson();

                ServerRoleListResponse serverRoleListResponse = gson.fromJson(response, ServerRoleListResponse.class);

                if (serverRoleListResponse.getCode() == 0) {
                    view.getServerRoleListSuccess(serverRoleListResponse.getData());
                } else {
                    view.getServerRoleListFail("无法获取角色列表");
                }

            }
        }));

        subscriptions.add(subscription);
    }

    @Override
    public void receiveGiftBag(Context context,String serverId, String serverName, String roleId, String giftId,
                               String roleName) {
        String uid = UserManager.getInstance().getUser().getUid();

        // Signed inline with the same loginKey + signKey as the other methods. The uid appears
        // both in these parameters and as the separate argument to receiveGiftBag.
        String query = ApiUtils.buildSignedQuery(ParamBuilder.receiveGiftBagParams(context,serverId, uid, serverName,
                roleId, giftId, roleName), AppConfig.loginKey + AppConfig.signKey);

        subscription = ApiClient.getInstance().receiveGiftBag(query, uid,new ApiCallback<>(true,context, new ResponseListener<String>() {
            @Override
            public void onFailure(String fault) {

                view.getGiftBagFail(fault);

                LogUtil.debug("领取礼包失败  ---> " + fault);
            }

            @Override
            public void onSuccess(String response) {

                LogUtil.debug("领取礼包成功  ---> " + response);

                Gson gson = new Gson();

                GiftBagResponse giftBagResponse = gson.fromJson(response, GiftBagResponse.class);

                // Unlike the other three methods, the code is not checked here. Code, data and
                // message all go to the view, which decides what a non-zero code means.
                view.getGiftBagSuccess(giftBagResponse.getCode(), giftBagResponse.getData(),giftBagResponse.getMessage());

            }
        }));
        subscriptions.add(subscription);
    }

}
