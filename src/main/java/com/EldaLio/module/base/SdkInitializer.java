/*
 * start first writes the given gameId and key into AppConfig, then builds and sends the init
 * query, so this request and every later one use them. The reply string is parsed into a raw
 * BaseResponse, and only its message is passed on through OkSdkManager.postMessage, as message 0.
 * A failed request posts message 1 with the error text.
 */
package com.EldaLio.module.base;

import android.content.Context;

import com.EldaLio.config.AppConfig;
import com.EldaLio.data.model.BaseResponse;
import com.EldaLio.data.net.callback.ApiCallback;
import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.data.params.ParamBuilder;
import com.EldaLio.net.api.ApiClient;
import com.EldaLio.net.api.ApiUtils;
import com.EldaLio.sdk.OkSdkManager;
import com.google.gson.Gson;

/**
 * Initializes the SDK for a game: keeps its gameId and key, then asks the server, and posts
 * message 0 with the server's message or 1 with the failure.
 */
public class SdkInitializer {

    private final Context context;
    private final String gameId;
    private final String appKey;

    public SdkInitializer(Context context, String gameId, String appKey) {
        this.context = context;
        this.gameId = gameId;
        this.appKey = appKey;
    }

    public void start() {
        // These must be set before buildSignedQuery runs: initParams reads AppConfig.gameId, and
        // the key below reads AppConfig.appKey.
        AppConfig.gameId = gameId;
        AppConfig.appKey = appKey;
        // Here the key is appKey followed by signKey; signKey is the value from the last login,
        // per AppConfig.
        String query = ApiUtils.buildSignedQuery(ParamBuilder.initParams(context), AppConfig.appKey + AppConfig.signKey);
        ApiClient.getInstance().initSdk(query, new ApiCallback<String>(false, context, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                // Parsed without a type argument, so data stays untyped. Code is not read, and any
                // reply that parses posts message 0.
                BaseResponse base = new Gson().fromJson(response, BaseResponse.class);
                OkSdkManager.getInstance().postMessage(0, base.getMessage());
            }

            @Override
            public void onFailure(String msg) {
                OkSdkManager.getInstance().postMessage(1, msg);
            }
        }));
    }
}
