/*
 * Robolectric tests of the user center that the SDK's float point opens. Each test logs in a fresh
 * account against the shared test server, and some also submit an enterServer role so the server
 * knows it. The tests then press the account page's buttons and wait for the page's message line
 * or list. Helpers clear the message line or the list before each click, so the awaited value can
 * only come from that click. Other tests call presenters directly with recorder views to check
 * where failures go and that an unsubscribed presenter reports nothing.
 */
package com.EldaLio.module.user;

import static com.EldaLio.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EldaLio.common.ExtraDataInfo;
import com.EldaLio.common.LoginListener;
import com.EldaLio.common.LoginMessageInfo;
import com.EldaLio.config.AppConfig;
import com.EldaLio.module.login.LoginActivity;
import com.EldaLio.module.user.contract.GiftBagMvp.GiftBagView;
import com.EldaLio.module.user.contract.MyGiftBagMvp.MyGiftBagView;
import com.EldaLio.module.user.fragment.account.BaseAccountActivity;
import com.EldaLio.module.user.presenter.GiftBagListPresenter;
import com.EldaLio.module.user.presenter.GiftBagPresenter;
import com.EldaLio.module.user.presenter.MyGiftBagPresenter;
import com.EldaLio.sdk.OkSdkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private final OkSdkManager sdk = OkSdkManager.getInstance();

    /** The float point the SDK put on the game's window. */
    private static View point(Activity game) {
        // Only the decor view's direct children are searched, so the point has to be added
        // straight to the decor view.
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View v = decor.getChildAt(i);
            // contentEquals compares with whatever CharSequence the TextView holds, which need not
            // be a String.
            if (v instanceof TextView && "账号".contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        throw new AssertionError("no float point");
    }

    private static BaseAccountActivity openUserCenter(Activity game) {
        point(game).performClick();
        return startedPage(game, BaseAccountActivity.class);
    }

    /** Waits for the text of that view on the page. */
    private static String shown(Activity page, String name) {
        // Empty text is mapped to null so that await keeps waiting until the page writes
        // something.
        return await(() -> text(page, name).isEmpty() ? null : text(page, name));
    }

    /** Clears the message line, clicks, and waits for the page's answer there. */
    private static String answer(Activity page, View button) {
        // Clearing first means a message left by an earlier click can't satisfy the wait.
        type(page, "ok_account_message", "");
        button.performClick();
        return shown(page, "ok_account_message");
    }

    private static LinearLayout list(Activity page) {
        return view(page, "ok_account_list");
    }

    /** Clears the list, clicks, and waits for the list's first entry. */
    private static TextView first(Activity page, View button) {
        LinearLayout list = list(page);
        // Emptied first so that the awaited first child must come from this click.
        list.removeAllViews();
        button.performClick();
        return await(() -> (TextView) list.getChildAt(0));
    }

    /** Logs in a new account and enters server 1 with role "Hero", as the server then knows. */
    private LoginMessageInfo enterServer(Activity game, String account) {
        LoginMessageInfo user = registerAndLogin(game, account, "pass123");
        SdkServer server = server();
        // Both counts are taken before submitting, so the wait below needs new requests, not ones
        // made by earlier tests in the run.
        int uploads = server.count("role/upload");
        int extras = server.count("role/extra");
        sdk.resetOnlineSave();
        ExtraDataInfo role = new ExtraDataInfo();
        role.setUserCode(user.getUserCode());
        role.setScene_Id("enterServer");
        role.setServerId("1");
        role.setServerName("S1 长安");
        role.setRoleId("r" + user.getUserCode());
        role.setRoleName("Hero");
        role.setLevel("10");
        role.setVip("1");
        role.setCurrency("5");
        role.setBalance("7");
        sdk.submitExtraData(game, role);
        // Waits until both a role upload and an extra-data request have reached the server.
        assertTrue(await(() -> server.count("role/upload") > uploads && server.count("role/extra") > extras));
        return user;
    }

    @Test
    public void floatPointFollowsResumePauseAndShakesOnlyWhenLoggedIn() {
        Activity game = game();
        registerAndLogin(game, newAccount(), "pass123");
        sdk.onAppStart(game);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // A large x-axis reading with gravity on the z axis stands in for a shake.
        Runnable shake = () -> shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 0f, 9.81f}).build());

        // Pausing hides the point and resuming shows it again.
        sdk.onPause2(game);
        assertEquals(View.GONE, point(game).getVisibility());
        sdk.onResume2(game);
        assertEquals(View.VISIBLE, point(game).getVisibility());
        sdk.onPause2(game);
        // While the game is paused and a user is logged in, a shake brings the point back.
        shake.run();
        assertTrue(await(() -> point(game).getVisibility() == View.VISIBLE));

        // After logout the same pause and shake leave the point hidden; settle gives it time to
        // react.
        sdk.postMessage(6, "logout");
        settle(100);
        sdk.onPause2(game);
        shake.run();
        settle(200);
        assertEquals(View.GONE, point(game).getVisibility());
    }

    @Test
    public void userCenterShowsTheRoleAndChangesThePasswordWithACodeOrTheOldOne() {
        Activity game = game();
        String account = newAccount();
        enterServer(game, account);
        BaseAccountActivity page = openUserCenter(game);
        // The role from enterServer shows as its server name followed by its role name.
        assertEquals("S1 长安 Hero", shown(page, "ok_account_role"));

        assertEquals("验证码已发送", answer(page, view(page, "ok_account_code_button")));
        String code = server().verifyCode(account, "2");
        type(page, "ok_account_new_password", "viaCode1");
        // Reads the issued code of type "2", then types the other of two fixed codes: if the
        // issued code is 000000 the test types 111111, so the typed code never matches.
        type(page, "ok_account_code", code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", answer(page, view(page, "ok_account_change_button")));
        type(page, "ok_account_code", code);
        assertEquals("密码修改成功", answer(page, view(page, "ok_account_change_button")));

        // The old password is the one the code set, so both changes must have sent it right.
        type(page, "ok_account_old_password", "viaCode1");
        type(page, "ok_account_new_password", "viaOld2");
        // The update button changes the password with the old password instead of a code.
        assertEquals("密码修改成功", answer(page, view(page, "ok_account_update_button")));

        AtomicReference<LoginMessageInfo> again = new AtomicReference<>();
        AtomicReference<String> refused = new AtomicReference<>();
        sdk.login(game, new LoginListener() {
            @Override
            public void loginSuccess(Object info) {
                again.set((LoginMessageInfo) info);
            }

            @Override
            public void fail(String msg) {
                refused.set(msg);
            }
        });
        // startedPage builds a LoginActivity from the next started intent without checking which
        // page it names.
        LoginActivity login = startedPage(game, LoginActivity.class);
        type(login, "ok_login_account", account);
        type(login, "ok_login_password", "viaOld2");
        click(login, "ok_login_button");
        // Logging in with the last password shows that both changes reached the server.
        assertEquals(account, await(again::get).getUserName());
        assertNull(refused.get());
    }

    @Test
    public void giftBagIsClaimedOnceForARoleAndThenListedInMyGiftBags() {
        Activity game = game();
        enterServer(game, newAccount());
        BaseAccountActivity page = openUserCenter(game);

        TextView gift = first(page, view(page, "ok_account_gift_button"));
        assertEquals("新手礼包", gift.getText().toString());
        // The gift list holds the gift plus one more child, two in all.
        assertEquals(2, list(page).getChildCount());
        // Clicking the gift writes its description to the message line and lists servers; clicking
        // a server then lists that server's roles.
        TextView server = first(page, gift);
        assertEquals("新手礼包：金币x1000", text(page, "ok_account_message"));
        assertEquals("一区", server.getText().toString());
        TextView role = first(page, server);
        assertEquals("Hero", role.getText().toString());

        String claimed = answer(page, role);
        // A claim must yield GIFT1 followed by six word characters, and a second claim for the
        // same role is refused.
        assertTrue(claimed, claimed.matches("领取成功：GIFT1\\w{6}"));
        assertEquals("该礼包已领取", answer(page, role));

        TextView mine = first(page, view(page, "ok_account_my_gift_button"));
        // substring(5) drops the five-character prefix of the claim message, leaving the code that
        // My Gift Bags shows after the gift's name.
        assertEquals("新手礼包：" + claimed.substring(5), mine.getText().toString());
    }

    @Test
    public void listFailuresReachTheirOwnViewAndAClosedPageHearsNothing() {
        Activity game = game();
        registerAndLogin(game, newAccount(), "pass123");
        List<String> calls = new ArrayList<>();
        GiftBagPresenter gifts = new GiftBagPresenter(recorder(GiftBagView.class, calls));
        String signKey = AppConfig.signKey;
        // A key the server never issued makes both list requests fail their signature check;
        // finally restores the real key so later tests still sign correctly.
        AppConfig.signKey = "never issued";
        try {
            gifts.loadServerList(game);
            gifts.loadServerRoleList(game, "1");
            await(() -> calls.size() == 2);
        } finally {
            AppConfig.signKey = signKey;
        }
        // The two failures can arrive in either order, hence containsAll.
        assertTrue(calls.toString(), calls.containsAll(List.of("getServerListFail 签名校验失败",
                "getServerRoleListFail 签名校验失败")));

        calls.clear();
        MyGiftBagPresenter mine = new MyGiftBagPresenter(recorder(MyGiftBagView.class, calls));
        mine.loadMyGiftBag(game, 1);
        // The presenter is unsubscribed right after its request, and settle waits 1.5 s so a late
        // answer has time to arrive and must still not reach the view.
        mine.unsubscribe();
        settle(1500);
        assertEquals(List.of(), calls);
    }

    @Test
    public void anEmptyGiftBagPageIsReportedAsNoData() {
        Activity game = game();
        registerAndLogin(game, newAccount(), "pass123");
        BaseAccountActivity page = openUserCenter(game);
        // The test expects page 2 of the gift bag list to be empty, which the page reports as
        // noData with an empty list.
        new GiftBagListPresenter(page).loadGiftBagList(page, 2);
        assertEquals("noData", shown(page, "ok_account_message"));
        assertEquals(0, list(page).getChildCount());
    }

    @Test
    public void closeButtonAndForcedLogoutCloseTheUserCenter() {
        Activity game = game();
        registerAndLogin(game, newAccount(), "pass123");
        BaseAccountActivity page = openUserCenter(game);
        // The close button finishes the page.
        click(page, "ok_account_close_button");
        assertTrue(page.isFinishing());

        BaseAccountActivity again = openUserCenter(game);
        sdk.postMessage(8, "账号在别处登录");
        // Message 8 also finishes a user center that is open.
        assertTrue(await(again::isFinishing));
    }
}
