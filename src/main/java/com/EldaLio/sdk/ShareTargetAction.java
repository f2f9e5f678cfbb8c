/*
 * Carries out the target the user picks in the share dialog. QQ, QZone and WeChat friends get a
 * text/plain ACTION_SEND to a fixed component; Moments goes through shareImageToWeChat; Weibo gets
 * a sinaweibo URI. Each action first checks that the app's package is installed, else it toasts.
 * Launches use request codes 16 to 20, which OkSdkManager.onActivityResult maps back to targets.
 */
package com.EldaLio.sdk;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.EldaLio.utils.DialogUtil;
import com.EldaLio.utils.ToastUtil;

import java.net.URLEncoder;

class ShareTargetAction implements DialogUtil.ShareListener {
    final ShareInfoCallback owner;
    final StringBuilder builder;
    final String shareImageUrl;
    /**
     * One Intent serves every pick from this dialog, so the component, type or data set by one
     * action stay on it for a later action.
     */
    Intent intent;

    ShareTargetAction(ShareInfoCallback owner, StringBuilder builder, String shareImageUrl) {
        this.owner = owner;
        this.builder = builder;
        this.shareImageUrl = shareImageUrl;
        intent = new Intent(Intent.ACTION_SEND);
    }

    @Override
    public void shareQQ() {
        //QQ
        if (owner.manager.isPackageInstalled(owner.activity, "com.tencent.mobileqq")) {
            ComponentName comp = new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(comp);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
            // Request code 16 is what onActivityResult maps to QQ.
            owner.activity.startActivityForResult(intent, 16);
        } else {
            ToastUtil.show(owner.activity, "手机未安装QQ");
        }
    }

    @Override
    public void shareQZone() {
        //qq空间
        if (owner.manager.isPackageInstalled(owner.activity, "com.qzone")) {
            ComponentName comp = new ComponentName("com.qzone",
                    "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
            intent.setComponent(comp);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
            // Request code 17 maps to QZone in onActivityResult.
            owner.activity.startActivityForResult(intent, 17);
        } else {
            ToastUtil.show(owner.activity, "手机未安装QQ空间");
        }
    }

    @Override
    public void shareWeChat() {
        //微信好友
        if (owner.manager.isPackageInstalled(owner.activity, "com.tencent.mm")) {
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
            // Request code 18 maps to WeChat friends in onActivityResult.
            owner.activity.startActivityForResult(intent, 18);
        } else {
            ToastUtil.show(owner.activity, "手机未安装微信");
        }
    }

    @Override
    public void shareMoments() {
        //微信朋友圈
        if (owner.manager.isPackageInstalled(owner.activity, "com.tencent.mm")) {
            // The image share starts with request code 19 inside shareImageToWeChat, once the
            // image has downloaded.
            owner.manager.shareImageToWeChat(owner.activity, builder.toString(), shareImageUrl);
        } else {
            ToastUtil.show(owner.activity, "手机未安装微信");
        }

    }

    @Override
    public void shareWeiBo() {
        //新浪微博
        if (owner.manager.isPackageInstalled(owner.activity, "com.sina.weibo")) {
            // Turns the shared intent into ACTION_VIEW with the encoded builder text in the
            // sinaweibo URI; request code 20 maps to Weibo.
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            String url = "sinaweibo://sendweibo?content=" + URLEncoder.encode(builder.toString());
            intent.setData(Uri.parse(url));
            owner.activity.startActivityForResult(intent, 20);
        } else {
            ToastUtil.show(owner.activity, "手机未安装新浪微博");
        }
    }
}
