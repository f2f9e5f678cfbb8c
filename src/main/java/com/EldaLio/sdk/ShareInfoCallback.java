/*
 * Handles the share info response for requestShare. It parses the response with Gson, stores the
 * share URL in the manager's shareUrl for the later record in onActivityResult, and opens the
 * share dialog with a ShareTargetAction built from the title and image URL. An empty response or a
 * null parse ends silently, and a failure only toasts.
 */
package com.EldaLio.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.net.model.ShareInfo;
import com.EldaLio.utils.DialogUtil;
import com.EldaLio.utils.ToastUtil;
import com.google.gson.Gson;

class ShareInfoCallback implements ResponseListener<String> {
    final OkSdkManager manager;
    final Activity activity;

    ShareInfoCallback(OkSdkManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onFailure(String msg) {
        // fail
        ToastUtil.show(activity, msg);
    }

    @Override
    public void onSuccess(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        ShareInfo share = new Gson().fromJson(response, ShareInfo.class);
        if (share == null) {
            return;
        }
        manager.shareUrl = share.getShareUrl();
        String shareTitle = share.getShareTitle();
        String shareImageUrl = share.getShareImage();

        // A null title gives an empty builder, so the shared text can be empty.
        final StringBuilder builder = new StringBuilder(shareTitle == null ? "" : shareTitle);
        DialogUtil.showShareDialog(activity, new ShareTargetAction
                (this, builder, shareImageUrl));
    }
}
