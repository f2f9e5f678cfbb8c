/*
 * Covers the sharing, picture and ad features of OkSdkManager against the stub server. share
 * builds a chooser whose text joins the title, the description and the server's share URL.
 * requestShare shows a picker of five targets and launches the tapped one for a result.
 * onActivityResult codes from 16 through 20 then map to callback types and server records. Other
 * tests check the public-account picture, two ad listeners, and the lines the tracking hooks write
 * to the log. reset closes dialogs and clears the flags that tests turn on.
 */
package com.EldaLio.sdk;

import static com.EldaLio.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.EldaLio.SdkTestSupport;
import com.EldaLio.common.IShareCallback;
import com.EldaLio.common.OnUnityAdsListener;
import com.EldaLio.common.OnVungleAdListener;
import com.EldaLio.config.AppConfig;
import com.EldaLio.utils.DialogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ShareAndAdsTest {

    private static final String[] TARGETS = {"QQ", "QQ空间", "微信好友", "微信朋友圈", "新浪微博"};
    // The SDK keeps the first share callback it is given, for the whole run.
    private static final List<IShareCallback.Type> shared = new CopyOnWriteArrayList<>();
    /**
     * A single method reference is reused by every requestShare, so the callback the SDK keeps is
     * the one whose list these tests read.
     */
    private static final IShareCallback CALLBACK = shared::add;

    /**
     * Instance fields, so each test gets its server and game from the support class before it
     * runs.
     */
    private final SdkServer server = SdkTestSupport.server();
    private final Activity game = SdkTestSupport.game();
    private final OkSdkManager sdk = OkSdkManager.getInstance();

    @After
    public void reset() {
        DialogUtil.dismissAll();
        AppConfig.isToutiao = false;
        AppConfig.isGdt = false;
    }

    private String login() {
        return SdkTestSupport.registerAndLogin(game, SdkTestSupport.newAccount(), "secret1").getUserCode();
    }

    /**
     * Returns the dialog's root content view only while the dialog is showing, so await keeps
     * polling until the picker or the picture appears.
     */
    private static View dialogContent() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void toast(String text) {
        // Waits for this exact toast text, because the toast can appear some time after the call
        // that causes it.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareOpensTheChooserWithTheServersUrlForEachTarget() {
        String uid = login();
        String[] targets = {"com.tencent.mobileqq/com.tencent.mobileqq.activity.JumpActivity",
                "com.qzone/com.qzonex.module.operation.ui.QZonePublishMoodActivity",
                "com.tencent.mm/com.tencent.mm.ui.tools.ShareImgUI"};
        // Types 1 to 3 open fixed activity components, checked against targets[type - 1]. Type 4
        // opens a view intent instead: its content is "T,D" URL-encoded, so the comma becomes %2C
        // and no link is added.
        for (int type = 1; type <= 4; type++) {
            sdk.share(game, "T", "D", type);
            Intent chooser = await(() -> shadowOf(game).getNextStartedActivity());
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // The extra text is the title, the description and the share link carrying the
            // logged-in uid, joined by commas.
            assertEquals("T,D," + AppConfig.baseUrl + "share?uid=" + uid, target.getStringExtra(Intent.EXTRA_TEXT));
            if (type < 4) {
                assertEquals(targets[type - 1], target.getComponent().flattenToString());
            } else {
                assertEquals(Intent.ACTION_VIEW, target.getAction());
                assertEquals("sinaweibo://sendweibo?content=T%2CD", target.getDataString());
            }
        }

        String signKey = AppConfig.signKey;
        // A sign key the server never issued makes the share request fail, and the refusal shows
        // as a toast. finally puts the key back even if share throws.
        AppConfig.signKey = "never issued";
        try {
            sdk.share(game, "T", "D", 1);
        } finally {
            AppConfig.signKey = signKey;
        }
        toast("签名校验失败");
    }

    /** Opens the share dialog and taps a target. */
    private void shareTo(String target) {
        sdk.requestShare(game, CALLBACK);
        LinearLayout box = await(() -> dialogContent() instanceof LinearLayout ? (LinearLayout) dialogContent() : null);
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            buttons.add((Button) box.getChildAt(i));
        }
        // The labels must be exactly the five targets in order, so a label's index is also its
        // button's position.
        List<String> labels = buttons.stream().map(b -> b.getText().toString()).collect(Collectors.toList());
        assertEquals(Arrays.asList(TARGETS), labels);
        buttons.get(labels.indexOf(target)).performClick();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package in the shadow package manager is what makes the SDK see that app
        // as installed.
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    @Test
    public void requestShareStartsTheTappedTargetAndRecordsItsResult() {
        login();
        // Drains the activities queued by login, so the next queued request belongs to the share.
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
            // the login page
        }
        shareTo("QQ");
        // Without the app installed, the SDK only shows a toast and starts nothing.
        toast("手机未安装QQ");
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        install("com.tencent.mobileqq");
        shareTo("QQ");
        IntentForResult qq = await(() -> shadowOf(game).getNextStartedActivityForResult());
        // Request codes are 16 plus the target's position. The first target gets 16, and the
        // fourth, picked next, gets 19.
        assertEquals(16, qq.requestCode);
        assertEquals("com.tencent.mobileqq", qq.intent.getComponent().getPackageName());
        assertEquals("一起来玩吧", qq.intent.getStringExtra(Intent.EXTRA_TEXT));

        install("com.tencent.mm");
        shareTo("微信朋友圈");
        IntentForResult moments = await(() -> shadowOf(game).getNextStartedActivityForResult());
        assertEquals(19, moments.requestCode);
        assertEquals("一起来玩吧", moments.intent.getStringExtra(Intent.EXTRA_TEXT));
        // This target also receives a stream extra alongside the text.
        assertNotNull(moments.intent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Codes 16 to 20 each report the callback type at code minus 16 and post one share record
        // naming the label at that same index. For example, 18 gives the third type and the third
        // label. Code 21 is out of range and does neither.
        for (int code = 16; code <= 21; code++) {
            shared.clear();
            int records = server.count("share/record");
            sdk.onActivityResult(game, code, Activity.RESULT_OK, null);
            if (code == 21) {
                SdkTestSupport.settle(300);
                assertEquals(records, server.count("share/record"));
                assertTrue(shared.isEmpty());
                break;
            }
            assertEquals(Arrays.asList(IShareCallback.Type.values()[code - 16]), shared);
            await(() -> server.count("share/record") == records + 1);
            assertEquals(TARGETS[code - 16], server.lastParams("share/record").get("target"));
            // The recorded URL is the game's share link, not the uid link that share builds.
            assertEquals(AppConfig.baseUrl + "share?game=" + AppConfig.gameId,
                    server.lastParams("share/record").get("url"));
        }

        // An answer with no share title still opens the picker, and QQ shares an empty text.
        new ShareInfoCallback(sdk, game).onSuccess("{\"shareUrl\":\"u\"}");
        ((LinearLayout) dialogContent()).getChildAt(0).performClick();
        // ShareInfoCallback is fed the JSON directly, without a request, and child 0 of its picker
        // is the first target.
        assertEquals("", await(() -> shadowOf(game).getNextStartedActivityForResult()).intent
                .getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void requestPublicAccountPicShowsTheServersPicture() {
        login();
        sdk.requestPublicAccountPic(game);
        ImageView image = await(() -> dialogContent() instanceof ImageView ? (ImageView) dialogContent() : null);
        // The top-left pixel must match the colour of the server's picture, which shows the
        // decoded bitmap itself is what gets displayed.
        assertEquals(0xFFE67E22, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void unityAndVungleAdsPlayAndTheGameHearsThem() {
        login();
        List<String> heard = new ArrayList<>();
        OnUnityAdsListener unity = new OnUnityAdsListener() {
            public void onUnityAdsStart(String placement) {
                heard.add("start " + placement);
            }

            public void onUnityAdsCompleted(String placement) {
                heard.add("completed " + placement);
            }

            public void onUnityAdsSkipped(String placement) {
                heard.add("skipped " + placement);
            }

            public void onUnityAdsError(String placement, String msg) {
                heard.add(placement + " " + msg);
            }
        };
        // The first show happens before initialization and reports an error carrying the
        // placement's state. After init, the same show reports start and then completed.
        sdk.showUnityAd(game, "video", unity);
        sdk.initUnityAds(game, "unity-game");
        sdk.showUnityAd(game, "video", unity);
        // A short settle lets listener calls that arrive after show returns be collected before
        // the list is compared.
        SdkTestSupport.settle(50);
        assertEquals(Arrays.asList("video 当前广告位状态：NOT_AVAILABLE", "start video", "completed video"), heard);

        heard.clear();
        // Init registers placement P1 together with the listener. Loading P1 makes it playable,
        // and playing it reports start and then end.
        sdk.initVungle(game, "vungle-app", new String[]{"P1"}, new OnVungleAdListener() {
            public void onAdStart(String placement) {
                heard.add("start " + placement);
            }

            public void onAdEnd(String placement, boolean completedView, boolean didDownload) {
                heard.add("end " + placement);
            }
        });
        sdk.loadVungleAd("P1");
        assertTrue(sdk.isVungleAdPlayable("P1"));
        assertTrue(sdk.playVungleAd(game, "P1"));
        SdkTestSupport.settle(50);
        assertEquals(Arrays.asList("start P1", "end P1"), heard);
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void gdtAndTrackerHearAppStartRegistrationLoginAndLifecycle() {
        // Meta-data is written into the installed package info so that the SDK finds these two
        // keys. finally removes them so later tests do not see them.
        Bundle meta = shadowOf(game.getPackageManager())
                .getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
        meta.putString("UserActionSetId", "1110");
        meta.putString("AppSecretKey", "gdt-key");
        String uid;
        try {
            sdk.onAppStart(game);
            AppConfig.isToutiao = true;
            uid = login();
            sdk.onResume2(game);
            sdk.onPause2(game);
        } finally {
            meta.remove("UserActionSetId");
            meta.remove("AppSecretKey");
        }
        // The GDTAction log gets init with the set id, the app start and the registration made
        // during login. The Tracker log gets the user id, the register and login results, then
        // resume and pause in call order.
        assertEquals(Arrays.asList("init 1110", "START_APP", "REGISTER {\"REGISTER_METHOD\":\"account_register\"}"),
                logs("GDTAction"));
        assertEquals(Arrays.asList("user " + uid, "register account_register true", "login account_login true",
                "resume Activity", "pause Activity"), logs("Tracker"));
    }
}
