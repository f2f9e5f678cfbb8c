package com.EldaLio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.EldaLio.common.LoginListener;
import com.EldaLio.common.LoginMessageInfo;
import com.EldaLio.config.AppConfig;
import com.EldaLio.module.login.LoginActivity;
import com.EldaLio.module.login.SwitchAccountActivity;
import com.EldaLio.sdk.OkSdkManager;
import com.EldaLio.utils.ResourceUtils;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.SdkServer;

/**
 * What the tests share: one server replacement for the whole run, the SDK pointed at it, a game
 * activity, a page's views by name, and waiting for answers that come back on the main looper.
 */
public final class SdkTestSupport {

    private static SdkServer server;
    private static final AtomicInteger accounts = new AtomicInteger();

    private SdkTestSupport() {
    }

    public static synchronized SdkServer server() {
        if (server == null) {
            server = new SdkServer(AppConfig.appId, AppConfig.appSecret, AppConfig.appKey, AppConfig.loginKey,
                    AppConfig.gameId);
            AppConfig.baseUrl = server.start();
        }
        return server;
    }

    /** A started game activity with READ_PHONE_STATE granted, the SDK pointed at the server. */
    public static Activity game() {
        server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static String newAccount() {
        return "player" + accounts.incrementAndGet() + "_" + System.nanoTime() % 100000;
    }

    /** Lets the main looper run until the supplier has an answer (non-null, not false), for up to 10 s. */
    public static <T> T await(Supplier<T> answer) {
        long deadline = System.currentTimeMillis() + 10000;
        T value = answer.get();
        while ((value == null || Boolean.FALSE.equals(value)) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            value = answer.get();
        }
        assertTrue("no answer within 10 s", value != null && !Boolean.FALSE.equals(value));
        return value;
    }

    /** Runs the main looper for a while, for checking that nothing happens. */
    public static void settle(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A presenter's view that notes each call but setPresenter, as its name and first argument. */
    public static <T> T recorder(Class<T> view, List<String> calls) {
        return view.cast(Proxy.newProxyInstance(view.getClassLoader(), new Class<?>[]{view}, (proxy, method, args) -> {
            if (!method.getName().equals("setPresenter")) {
                calls.add(method.getName() + " " + args[0]);
            }
            return null;
        }));
    }

    public static <T> T view(Activity page, String name) {
        @SuppressWarnings("unchecked")
        T view = (T) page.findViewById(ResourceUtils.getId(page, name, "id"));
        return view;
    }

    public static void type(Activity page, String field, String text) {
        SdkTestSupport.<TextView>view(page, field).setText(text);
    }

    public static void click(Activity page, String button) {
        SdkTestSupport.<TextView>view(page, button).performClick();
    }

    public static String text(Activity page, String name) {
        return SdkTestSupport.<TextView>view(page, name).getText().toString();
    }

    /** The page the game's activity started last. */
    public static <T extends Activity> T startedPage(Activity game, Class<T> page) {
        Intent intent = await(() -> shadowOf(game).getNextStartedActivity());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * Registers a new account on the SDK's login page, opened by OkSdkManager.login (through the
     * switch page's other-account button after a logout), and waits for the game's loginSuccess.
     */
    public static LoginMessageInfo registerAndLogin(Activity game, String account, String password) {
        AtomicReference<LoginMessageInfo> got = new AtomicReference<>();
        OkSdkManager.getInstance().login(game, new LoginListener() {
            @Override
            public void loginSuccess(Object info) {
                got.set((LoginMessageInfo) info);
            }

            @Override
            public void fail(String msg) {
            }
        });
        Intent intent = await(() -> shadowOf(game).getNextStartedActivity());
        if (SwitchAccountActivity.class.getName().equals(intent.getComponent().getClassName())) {
            Activity switchPage = Robolectric.buildActivity(SwitchAccountActivity.class, intent).setup().get();
            click(switchPage, "ok_switch_other");
            intent = shadowOf(switchPage).getNextStartedActivity();
        }
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(page, "ok_login_account", account);
        type(page, "ok_login_password", password);
        click(page, "ok_register_button");
        return await(got::get);
    }
}
