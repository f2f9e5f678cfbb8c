/*
 * Robolectric tests that drive the SDK's login through its own pages against the shared test
 * server. The game calls OkSdkManager.login, and the test then opens whichever page was started,
 * types into fields found by resource name and clicks buttons. It waits on the main looper for the
 * page's message line or the game's listener. The SDK singleton and the server persist across
 * tests, so each test registers a fresh account and copes with state left by earlier ones, such as
 * a logout that makes login open the switch page.
 */
package com.EldaLio.module.login;

import static com.EldaLio.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.EldaLio.common.LoginListener;
import com.EldaLio.common.LoginMessageInfo;
import com.EldaLio.module.user.contract.PasswordMvp.PasswordView;
import com.EldaLio.module.user.presenter.PasswordPresenter;
import com.EldaLio.sdk.OkSdkManager;
import com.EldaLio.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Messages 3, 6 and 8, and the game's login through the SDK's login and switch pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * The SDK singleton, shared with every other test in the run.
     */
    private final OkSdkManager sdk = OkSdkManager.getInstance();
    private final AtomicReference<LoginMessageInfo> ok = new AtomicReference<>();
    private final AtomicReference<String> failed = new AtomicReference<>();

    /**
     * Passed to every login call here; ok and failed start empty in each test because JUnit builds
     * a new instance per test method.
     */
    private final LoginListener listener = new LoginListener() {
        @Override
        public void loginSuccess(Object info) {
            ok.set((LoginMessageInfo) info);
        }

        @Override
        public void fail(String msg) {
            failed.set(msg);
        }
    };

    /** The game's login(); after an earlier test's logout the switch page's "other account" leads on. */
    private Activity loginPage(Activity game) {
        sdk.login(game, listener);
        // getNextStartedActivity returns the newest started intent, and await keeps the looper
        // running until one appears.
        Intent intent = await(() -> shadowOf(game).getNextStartedActivity());
        if (SwitchAccountActivity.class.getName().equals(intent.getComponent().getClassName())) {
            Activity switchPage = Robolectric.buildActivity(SwitchAccountActivity.class, intent).setup().get();
            click(switchPage, "ok_switch_other");
            intent = shadowOf(switchPage).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void awaitMessage(Activity page, String expected) {
        // await treats false as no answer yet, so this keeps polling until the message line equals
        // the expected text.
        await(() -> expected.equals(text(page, "ok_login_message")));
    }

    @Test
    public void registeringWithItsCodeLogsTheNewAccountIn() {
        Activity game = game();
        Activity page = loginPage(game);
        String account = newAccount();
        type(page, "ok_login_account", account);
        type(page, "ok_login_password", "secret1");
        click(page, "ok_register_code_button");
        // Waits until the server holds a code of type "3" for this account, so the code request
        // must have reached the server.
        await(() -> server().verifyCode(account, "3"));
        awaitMessage(page, "验证码已发送");

        // Registration is sent without the received code being typed into any field.
        click(page, "ok_register_button");
        LoginMessageInfo info = await(ok::get);
        assertEquals(account, info.getUserName());
        // The user code must be all digits and the login token exactly 32 characters long.
        assertTrue(info.getUserCode().matches("\\d+"));
        assertEquals(32, info.getLoginToken().length());
        assertTrue(sdk.isLogin2());
        // After a successful login the page finishes itself.
        assertTrue(page.isFinishing());
    }

    @Test
    public void refusalsReachThePageNotLoginSuccessAndMessage3ClearsTheUser() {
        Activity game = game();
        String account = newAccount();
        registerAndLogin(game, account, "right");
        Activity page = loginPage(game);
        type(page, "ok_login_account", account);
        type(page, "ok_login_password", "wrong");
        // A taken name, a wrong password and an empty account are each refused on the page's own
        // message line.
        click(page, "ok_register_button");
        awaitMessage(page, "账号已存在");
        click(page, "ok_login_button");
        awaitMessage(page, "账号或密码错误");
        type(page, "ok_login_account", "");
        click(page, "ok_login_button");
        awaitMessage(page, "账号不能为空");
        // Gives any late callback 200 ms to arrive before checking that no refusal reached
        // loginSuccess or closed the page.
        settle(200);
        assertNull(ok.get());
        assertFalse(page.isFinishing());

        // The earlier login is still active, because refused attempts do not end it.
        assertTrue(sdk.isLogin2());
        // Message 3 passes its text to the game's fail listener and ends the login.
        sdk.postMessage(3, "登录失效");
        assertEquals("登录失效", await(failed::get));
        assertFalse(sdk.isLogin2());
    }

    @Test
    public void resetWithItsCodeLetsTheNewPasswordLogIn() {
        Activity game = game();
        String account = newAccount();
        String userCode = registerAndLogin(game, account, "old").getUserCode();
        Activity page = loginPage(game);
        type(page, "ok_login_account", account);
        click(page, "ok_reset_code_button");
        String code = await(() -> server().verifyCode(account, "4"));
        type(page, "ok_login_password", "new");
        // Appending a digit makes the typed code longer than the issued one, so it can't match
        // whatever the server sent.
        type(page, "ok_login_code", code + "9");
        click(page, "ok_reset_button");
        awaitMessage(page, "验证码错误");
        List<String> calls = new ArrayList<>();
        // Sends the same wrong code directly through a PasswordPresenter with a recorder view,
        // expecting exactly one onRequestFail carrying the server's message.
        new PasswordPresenter(recorder(PasswordView.class, calls)).resetPassword(page, "new", account, code + "9");
        await(() -> !calls.isEmpty());
        assertEquals(List.of("onRequestFail 验证码错误"), calls);
        type(page, "ok_login_code", code);
        click(page, "ok_reset_button");
        awaitMessage(page, "密码重置成功");

        // The password field still holds the new password, so this login checks the reset, and the
        // same user code shows it is the same account.
        click(page, "ok_login_button");
        assertEquals(userCode, await(ok::get).getUserCode());
    }

    @Test
    public void afterLogoutTheSwitchPageLogsTheSavedAccountInWithOneTap() {
        Activity game = game();
        String account = newAccount();
        String userCode = registerAndLogin(game, account, "pw").getUserCode();
        AtomicReference<Object> logout = new AtomicReference<>();
        // The user-API listener receives message 6's text, which marks the logout.
        sdk.setUserApiListener(logout::set);
        sdk.postMessage(6, "logout");
        assertEquals("logout", await(logout::get));
        assertFalse(sdk.isLogin2());

        // With a saved account and no active login, login must open the switch page instead of the
        // login page.
        sdk.login(game, listener);
        Intent intent = await(() -> shadowOf(game).getNextStartedActivity());
        assertEquals(SwitchAccountActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SwitchAccountActivity.class, intent).setup().get();
        ViewGroup users = view(page, "ok_switch_users");
        Button saved = null;
        // Each child of the user list is cast to a button labelled with a saved account name; the
        // loop keeps the button for this test's account.
        for (int i = 0; i < users.getChildCount(); i++) {
            Button b = (Button) users.getChildAt(i);
            saved = account.equals(b.getText().toString()) ? b : saved;
        }
        assertNotNull(saved);
        saved.performClick();
        assertEquals(userCode, await(ok::get).getUserCode());
        assertTrue(sdk.isLogin2());
    }

    /**
     * The float point is found by its label text anywhere in the game's window.
     */
    private static boolean floatPointShown(Activity game) {
        ArrayList<View> found = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(found, "账号", View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void forcedLogoutToastsClosesSurfacesThenLogsOut() {
        Activity game = game();
        registerAndLogin(game, newAccount(), "pw");
        // A tip dialog and the float point are both up before message 8, so the test can check
        // that both are closed.
        DialogUtil.showTip(game, "tip", null, "OK");
        assertTrue(DialogUtil.isAnyDialogShowing());
        assertTrue(floatPointShown(game));
        AtomicReference<String> toastAtLogout = new AtomicReference<>();
        // The listener reads the latest toast at the moment the logout reaches the game, so the
        // toast must already have been shown by then.
        sdk.setUserApiListener(o -> toastAtLogout.set(String.valueOf(ShadowToast.getTextOfLatestToast())));

        sdk.postMessage(8, "账号在别处登录");
        assertEquals("账号在别处登录", await(toastAtLogout::get));
        // By the time the logout arrives, the dialogs and the float point are gone and the user is
        // logged out.
        assertFalse(DialogUtil.isAnyDialogShowing());
        assertFalse(floatPointShown(game));
        assertFalse(sdk.isLogin2());
    }
}
