/*
 * Posts one scene's role data. The info's fields are signed into the query with signKey followed
 * by appKey, while the form's uid comes from UserManager's current user rather than
 * info.getUserCode. No loading dialog is shown, and the outcome is only logged, so the game gets
 * no callback.
 */
package com.EldaLio.module.base;

import android.app.Activity;

import com.EldaLio.common.ExtraDataInfo;
import com.EldaLio.config.AppConfig;
import com.EldaLio.data.net.callback.ApiCallback;
import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.data.params.ParamBuilder;
import com.EldaLio.net.api.ApiClient;
import com.EldaLio.net.api.ApiUtils;
import com.EldaLio.user.UserManager;
import com.EldaLio.utils.LogUtil;

/**
 * Sends the role data that the game submits for a scene.
 */
public class ExtraDataSubmitter {

    public void submit(Activity activity, ExtraDataInfo info) {
        // Reads the current user's uid, so call this only after login.
        String userCode = UserManager.getInstance().getUser().getUid();
        // The key is signKey then appKey, the reverse of SdkInitializer's appKey then signKey.
        String query = ApiUtils.buildSignedQuery(ParamBuilder.extraDataParams(activity, info), AppConfig.signKey + AppConfig.appKey);
        ApiClient.getInstance().submitExtraData(query, userCode, new ApiCallback<String>(false, activity, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtil.debug("玩家信息提交成功");
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.error("玩家信息提交失败 = " + msg);
            }
        }));
    }
}
