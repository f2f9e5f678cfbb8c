/*
 * Hosts the SDK for one screen. onCreate registers the logout and payment callbacks, then calls
 * init, and login runs only from initSuccess, so a failed init never opens the login page that
 * ExampleGame waits for. Each lifecycle and result method forwards to the same OkSdkManager
 * singleton. The SDK hears onPause, onStop and onDestroy before super runs, and onResume after it.
 * All callbacks only print.
 */
package com.EldaLio.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.EldaLio.common.IPaymentCallback;
import com.EldaLio.common.InitListener;
import com.EldaLio.common.LoginListener;
import com.EldaLio.common.LoginMessageInfo;
import com.EldaLio.common.UserApiListenerInfo;
import com.EldaLio.sdk.OkSdkManager;

/**
 * The example game: the host's part of the SDK and no more. It starts the SDK, logs in once init
 * succeeds, forwards its lifecycle and results, and prints every callback it gets.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Singleton shared with the rest of the SDK, so the state it holds lives beyond this Activity.
     */
    private final OkSdkManager sdk = OkSdkManager.getInstance();

    private final LoginListener loginListener = new LoginListener() {
        @Override
        public void loginSuccess(Object loginMessageInfo) {
            // The cast relies on LoginListener's contract that loginSuccess receives a
            // LoginMessageInfo; any other object throws ClassCastException here.
            LoginMessageInfo info = (LoginMessageInfo) loginMessageInfo;
            print("loginSuccess userCode=" + info.getUserCode() + " userName=" + info.getUserName()
                    + " loginToken=" + info.getLoginToken());
        }

        @Override
        public void fail(String msg) {
            print("login fail: " + msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the callbacks are set and before init.
        sdk.onAppStart(this);
        sdk.setUserApiListener(new UserApiListenerInfo() {
            @Override
            public void onLogout(Object obj) {
                print("onLogout " + obj);
            }
        });
        sdk.setPaymentCallback(new IPaymentCallback() {
            @Override
            public void paySuccess(String result) {
                print("paySuccess " + result);
            }
        });
        sdk.init(this, new InitListener() {
            @Override
            public void initSuccess(String msg) {
                print("initSuccess " + msg);
                // Login starts here rather than in onCreate, so it waits for the server's init
                // answer.
                sdk.login(ExampleGameActivity.this, loginListener);
            }

            @Override
            public void fail(String msg) {
                print("init fail: " + msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume2(this);
    }

    @Override
    protected void onPause() {
        sdk.onPause2(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        sdk.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards to the SDK only; super is not called.
        sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    static void print(String line) {
        // The "[game]" prefix sets these lines apart from ExampleGame's "[start]" and "[player]"
        // lines in the output.
        System.out.println("[game] " + line);
    }
}
