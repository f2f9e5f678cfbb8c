package com.EldaLio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.EldaLio.config.AppConfig;
import com.EldaLio.module.login.LoginActivity;
import com.EldaLio.utils.ResourceUtils;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.SdkServer;

/**
 * The start: runs the example game under Robolectric against the server replacement, which it
 * starts on loopback and points the SDK at through AppConfig.baseUrl. It plays the user on the
 * SDK's login page: asks for a registration code, registers an account and so logs in.
 * Run with: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        SdkServer server = new SdkServer(AppConfig.appId, AppConfig.appSecret, AppConfig.appKey,
                AppConfig.loginKey, AppConfig.gameId);
        AppConfig.baseUrl = server.start();
        System.out.println("[start] server replacement at " + AppConfig.baseUrl);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();

        Intent page = waitFor(() -> shadowOf(game.get()).getNextStartedActivity());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, page).setup().get();
        System.out.println("[player] on the login page: registers player1");
        type(login, "ok_login_account", "player1");
        type(login, "ok_login_password", "secret1");
        click(login, "ok_register_code_button");
        waitFor(() -> server.verifyCode("player1", "3"));
        click(login, "ok_register_button");
        waitFor(() -> login.isFinishing() ? Boolean.TRUE : null);

        game.pause().stop().destroy();
        server.stop();
    }

    private static void type(Activity page, String field, String text) {
        ((TextView) page.findViewById(ResourceUtils.getId(page, field, "id"))).setText(text);
    }

    private static void click(Activity page, String button) {
        page.findViewById(ResourceUtils.getId(page, button, "id")).performClick();
    }

    /** Lets the main looper run until the supplier has an answer, for up to 10 s. */
    private static <T> T waitFor(Supplier<T> answer) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        T value = answer.get();
        while (value == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            value = answer.get();
        }
        if (value == null) {
            throw new AssertionError("the game waited 10 s for nothing");
        }
        return value;
    }
}
