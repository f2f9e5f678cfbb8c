/*
 * Exercises OkSdkManager's public entry points under Robolectric against the stub server. The
 * tests cover init with and without the phone-state permission, the payment checks, the order page
 * and status polling, the exit dialog, role data submission, the welcome overlay, the settings
 * lookup and the lifecycle hooks. The singleton and AppConfig's static fields live across tests,
 * so the After hook restores the key, game id and flag that tests change. Listener results land in
 * one shared reference that tests clear or read through await. Idling the main looper runs posted
 * work and advances timers.
 */
package com.EldaLio.sdk;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.EldaLio.SdkTestSupport.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.view.ViewGroup;

import com.EldaLio.common.*;
import com.EldaLio.config.AppConfig;
import com.EldaLio.utils.ResourceUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest {

    /**
     * The same instance serves every test, so anything it holds carries over from one test to the
     * next.
     */
    private final OkSdkManager sdk = OkSdkManager.getInstance();
    /**
     * Captured when the test object is built, so that restore can put these values back after a
     * test overwrites them.
     */
    private final String appKey = AppConfig.appKey;
    private final String gameId = AppConfig.gameId;
    private final AtomicReference<String> got = new AtomicReference<>();

    @After
    public void restore() {
        AppConfig.appKey = appKey;
        AppConfig.gameId = gameId;
        AppConfig.isToutiao = false;
    }

    /**
     * The prefix lets one string tell success from failure while still carrying the message.
     */
    private final InitListener init = new InitListener() {
        public void initSuccess(String msg) {
            got.set("ok " + msg);
        }

        public void fail(String msg) {
            got.set("fail " + msg);
        }
    };

    /**
     * Idles the main looper first, because toasts are posted there and would not appear yet.
     */
    private static String latestToast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String latestTip() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Checks that the SDK asked for READ_PHONE_STATE. It then feeds the answer back with the
     * request code the SDK chose, as the system would.
     */
    private void answerPermission(Activity game, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        sdk.onRequestPermissionsResult(game, asked.requestCode, asked.requestedPermissions, new int[]{result});
    }

    /** init while READ_PHONE_STATE is refused, answering each ask in turn; a refusal's tip asks again. */
    private void initAnswering(int... answers) {
        Activity game = game();
        // The permission is denied at application level, so init has to ask for it instead of
        // finding it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        sdk.init(game, AppConfig.gameId, AppConfig.appKey, init);
        for (int i = 0; i < answers.length; i++) {
            // After a refusal the SDK shows a tip. Pressing its positive button must issue a new
            // permission request, seen as a changed request object, before the next answer is
            // given. For example, {DENIED, GRANTED} refuses, clicks through the tip, then grants.
            if (i > 0) {
                ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
                assertTrue(latestTip().contains("禁止权限后将无法继续游戏"));
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                assertNotSame(asked, shadowOf(game).getLastRequestedPermission());
            }
            answerPermission(game, answers[i]);
        }
    }

    @Test
    public void initReportsTheServersAnswerOnceReadPhoneStateIsGranted() {
        sdk.init(game(), init);
        assertEquals("ok 初始化成功", await(got::get));

        // Both a single grant and a refusal followed by a grant end in success. got is cleared
        // each round so that await sees only that round's answer.
        for (int[] answers : new int[][]{{PERMISSION_GRANTED}, {PERMISSION_DENIED, PERMISSION_GRANTED}}) {
            got.set(null);
            initAnswering(answers);
            assertEquals("ok 初始化成功", await(got::get));
        }
        got.set(null);
        // After two refusals the SDK waits on the second tip, so nothing is reported. settle
        // allows time for any late answer before the null check.
        initAnswering(PERMISSION_DENIED, PERMISSION_DENIED);
        settle(300);
        assertNull(got.get());

        // A key that does not belong to the game makes the server refuse the signature, which is
        // reported through fail.
        sdk.init(game(), AppConfig.gameId, "not the game's key", init);
        assertEquals("fail 签名校验失败", await(got::get));
    }

    /**
     * Sets only the user code and role id, so the pay check reports a missing field. The role name
     * is the one expected first.
     */
    private static PaymentInfo payment(String userCode) {
        PaymentInfo p = new PaymentInfo();
        p.setUserCode(userCode);
        p.setRoleId("r1");
        return p;
    }

    @Test
    public void payChecksTheInfoThenOpensTheOrderAndPollsItUntilPaid() {
        SdkServer server = server();
        Activity game = game();
        // A null info is refused with a toast naming PaymentInfo.
        sdk.pay(game, null);
        assertTrue(latestToast().contains("PaymentInfo"));

        String uid = registerAndLogin(game, newAccount(), "secret12").getUserCode();
        PaymentInfo info = payment(uid);
        sdk.pay(game, info);
        assertTrue(latestTip().startsWith("角色名 :RoleName"));

        info.setRoleName("Hero");
        info.setServerId("1");
        info.setServerName("一区");
        info.setLevel("9");
        info.setVip("0");
        info.setCurrency("0");
        info.setBalance("0");
        info.setAmount("6");
        info.setProductName("60 gems");
        // The payment callback hands its value straight to got, which the end of the test compares
        // with the order id.
        sdk.setPaymentCallback(got::set);
        // Counts are read before paying, because earlier tests on the shared server may already
        // have hit these paths.
        int orders = server.count("pay/order");
        int checks = server.count("pay/query");
        sdk.pay(game, info);
        Intent page = await(() -> shadowOf(game).getNextStartedActivity());
        // The SDK stores the new order id in AppConfig. The page it opens is the pay path under
        // baseUrl carrying that id.
        String id = AppConfig.payOrderId;
        assertEquals(orders + 1, server.count("pay/order"));
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(AppConfig.baseUrl + "pay?orderId=" + id, page.getDataString());

        // Polling runs on main-looper time. No status query is sent within the first 2 seconds,
        // one goes out after one more second, and each further second adds one. Meanwhile the
        // order stays unpaid and the callback stays silent.
        ShadowLooper.idleMainLooper(2, SECONDS);
        settle(200);
        assertEquals(checks, server.count("pay/query"));
        ShadowLooper.idleMainLooper(1, SECONDS);
        await(() -> server.count("pay/query") == checks + 1);
        await(() -> {
            ShadowLooper.idleMainLooper(1, SECONDS);
            return server.count("pay/query") == checks + 2;
        });
        assertNull(got.get());

        server.markPaid(id);
        // Once the server marks the order paid, a later poll delivers the order id. await keeps
        // advancing the clock one second at a time until that happens.
        assertEquals(id, await(() -> {
            ShadowLooper.idleMainLooper(1, SECONDS);
            return got.get();
        }));
    }

    // Its exit button calls ExitSuccess, then System.exit(0), which would end the test JVM: not run.
    @Test
    public void exitDialogsCancelTellsFailAndClosesIt() {
        Activity game = game();
        sdk.showExitDialog(game, new ExitListener() {
            public void ExitSuccess(String msg) {
                got.set("exit");
            }

            public void fail(String msg) {
                got.set(msg);
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The cancel view is looked up by its resource name. Clicking it must report fail with the
        // text "fail" and dismiss the dialog.
        dialog.findViewById(ResourceUtils.getId(game, "dialog_cancel", "id")).performClick();
        assertEquals("fail", got.get());
        assertFalse(dialog.isShowing());
    }

    private static ExtraDataInfo role(String uid) {
        // A complete role for the enterServer scene. Tests change or blank single fields to
        // trigger the SDK's checks.
        ExtraDataInfo r = new ExtraDataInfo();
        r.setScene_Id("enterServer");
        r.setUserCode(uid);
        r.setRoleId("r1");
        r.setRoleName("Hero");
        r.setServerId("1");
        r.setServerName("一区");
        r.setLevel("9");
        r.setVip("0");
        r.setCurrency("0");
        r.setBalance("0");
        return r;
    }

    @Test
    public void extraDataReachesTheServerAfterLoginAndUploadsTheRoleOnce() {
        SdkServer server = server();
        Activity game = game();
        sdk.setUserApiListener(o -> { });
        // Logs out first, so the submission with user code "0" has no logged-in user behind it.
        sdk.postMessage(6, "logout");
        sdk.submitExtraData(game, null);
        assertTrue(latestToast().contains("ExtraDataInfo"));
        int extra = server.count("role/extra");
        // Without a login nothing is posted to role/extra, so the count stays the same.
        sdk.submitExtraData(game, role("0"));
        settle(300);
        assertEquals(extra, server.count("role/extra"));

        String uid = registerAndLogin(game, newAccount(), "secret12").getUserCode();
        ExtraDataInfo levelUp = role(uid);
        levelUp.setScene_Id("levelUp");
        // An empty server name in the levelUp scene is refused with a tip whose first line names
        // the server-name field.
        levelUp.setServerName("");
        sdk.submitExtraData(game, levelUp);
        assertTrue(latestTip().startsWith("区服名称 ：ServerName"));

        int uploads = server.count("role/upload");
        // The first valid submission sends both extra data and one role upload. power arrives as
        // "0" because the role never set it.
        sdk.submitExtraData(game, role(uid));
        await(() -> server.count("role/extra") == extra + 1 && server.count("role/upload") == uploads + 1);
        assertEquals("0", server.lastParams("role/extra").get("power"));
        // A repeat submission sends extra data again but no second upload. After resetOnlineSave,
        // the next submission uploads again.
        sdk.submitExtraData(game, role(uid));
        await(() -> server.count("role/extra") == extra + 2);
        settle(300);
        assertEquals(uploads + 1, server.count("role/upload"));
        sdk.resetOnlineSave();
        sdk.submitExtraData(game, role(uid));
        await(() -> server.count("role/upload") == uploads + 2);
    }

    @Test
    public void welcomeCoversTheGameForThreeSecondsOnce() {
        Activity game = game();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        int views = decor.getChildCount();
        // The overlay appears only while pending is set. It adds one child to the decor view,
        // which is removed after 3 seconds, and a second call adds nothing.
        sdk.setWelcomePending(true);
        sdk.showWelcome(game);
        assertEquals(views + 1, decor.getChildCount());
        ShadowLooper.idleMainLooper(3, SECONDS);
        assertEquals(views, decor.getChildCount());
        sdk.showWelcome(game);
        assertEquals(views, decor.getChildCount());
    }

    @Test
    public void agentComesFromTheSettingsAndAnEmptyParamNameIsRefused() {
        Activity game = game();
        // The agent comes from the test app's settings. An empty parameter name returns an empty
        // string and shows a toast.
        assertEquals("okgame", sdk.getAgent(game));
        assertEquals("", sdk.getParam(game, ""));
        assertEquals("请传入要获取的参数名", latestToast());
    }

    @Test
    public void lifecycleClosesTheSdksDialogsAndTellsTheTracker() {
        Activity game = game();
        ShadowSensorManager sensors = shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE));
        // onAppStart registers exactly one sensor listener, and onDestroy must remove it.
        sdk.onAppStart(game);
        assertEquals(1, sensors.getListeners().size());
        AppConfig.isToutiao = true;
        // With an incomplete info, pay only shows a tip dialog. Here that dialog stands in as an
        // SDK dialog for the pause and stop hooks to close.
        sdk.pay(game, payment(""));
        Dialog tip = ShadowAlertDialog.getLatestAlertDialog();
        sdk.onPause2(game);
        assertFalse(tip.isShowing());
        sdk.onResume2(game);
        sdk.pay(game, payment(""));
        tip = ShadowAlertDialog.getLatestAlertDialog();
        sdk.onStop(game);
        assertFalse(tip.isShowing());
        // The Tracker log records pause and then resume, in the order the hooks were called.
        assertEquals("pause Activity", ShadowLog.getLogsForTag("Tracker").get(0).msg);
        assertEquals("resume Activity", ShadowLog.getLogsForTag("Tracker").get(1).msg);
        sdk.onDestroy(game);
        assertTrue(sensors.getListeners().isEmpty());
    }
}
