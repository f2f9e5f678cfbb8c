/*
 * Acts as the single main-thread entry point a game calls for init, login, payment, role data,
 * exit, sharing, ads and activity lifecycle hooks. Results reach the game through messageHandler:
 * methods post numbered messages and handleMessage calls the stored listeners on the main looper
 * (0/1 init, 2/3 login, 6 logout, 7 show float point, 8 forced logout, 1001 login result). The
 * static loggedIn flag is set in handleLoginResult and cleared by messages 3, 6 and 8. It gates
 * the float point, submitExtraData and how login routes. Network calls sign their query with
 * AppConfig.signKey + AppConfig.appKey, and signKey is filled in by handleLoginResult.
 */
package com.EldaLio.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.EldaLio.config.AppConfig;
import com.EldaLio.net.model.LoginResult;
import com.EldaLio.net.model.OrderStatus;
import com.EldaLio.net.model.PublicAccountInfo;
import com.EldaLio.data.params.ParamBuilder;
import com.EldaLio.data.net.callback.ApiCallback;
import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.net.api.ApiClient;
import com.EldaLio.net.api.ApiUtils;
import com.EldaLio.common.ExitListener;
import com.EldaLio.common.ExtraDataInfo;
import com.EldaLio.common.IPaymentCallback;
import com.EldaLio.common.IShareCallback;
import com.EldaLio.common.InitListener;
import com.EldaLio.common.LoginListener;
import com.EldaLio.common.LoginMessageInfo;
import com.EldaLio.common.OnUnityAdsListener;
import com.EldaLio.common.OnVungleAdListener;
import com.EldaLio.common.PaymentInfo;
import com.EldaLio.common.ShakeSensorEventListener;
import com.EldaLio.common.UserApiListenerInfo;
import com.EldaLio.utils.AccountUtil;
import com.EldaLio.utils.ConfigUtil;
import com.EldaLio.utils.DialogUtil;
import com.EldaLio.utils.LogUtil;
import com.EldaLio.utils.LoginStateUtil;
import com.EldaLio.utils.PermissionUtil;
import com.EldaLio.utils.ResourceUtils;
import com.EldaLio.utils.ToastUtil;
import com.EldaLio.module.base.ExtraDataSubmitter;
import com.EldaLio.module.base.SdkInitializer;
import com.EldaLio.module.login.LoginActivity;
import com.EldaLio.module.login.SwitchAccountActivity;
import com.EldaLio.module.pay.PayManager;
import com.EldaLio.module.point.FloatPointManager;
import com.EldaLio.module.user.fragment.account.BaseAccountActivity;
import com.EldaLio.user.LoginUser;
import com.EldaLio.user.OnLineUser;
import com.EldaLio.user.UserManager;
import com.EldaLio.wight.ExitDialog;
import com.b.a.a.b.c;
import com.google.gson.Gson;
import com.qq.gdt.action.GDTAction;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Desc: sdk 管理
 **/
public class OkSdkManager {

    /**
     * Activity that init, login or pay last received. It is the context for the forced-logout
     * toast, the float point refresh, order polling, and the UI-thread dispatch of ad callbacks.
     */
    public Activity currentActivity;
    /**
     * Static but assigned through this in both init overloads. Messages 0 and 1 call it, so it
     * holds the listener from the latest init.
     */
    private static InitListener initListener;
    /**
     * Assigned by login; messages 2 (success) and 3 (failure) call it.
     */
    private static LoginListener loginListener;
    /**
     * Set by setUserApiListener; message 6 calls its onLogout with the message payload.
     */
    public static UserApiListenerInfo apiListenerInfo;
    /**
     * Set when message 6 runs. While loggedIn is false, it makes login open the account switch
     * page if saved accounts exist.
     */
    private boolean logoutFlag;
    /**
     * Account page registered through setAccountActivity; message 8 finishes it during a forced
     * logout.
     */
    private BaseAccountActivity accountActivity;
    /**
     * Session flag set by handleLoginResult and cleared by messages 3, 6 and 8. It decides whether
     * the float point may show and whether submitExtraData sends anything.
     */
    private static boolean loggedIn = false;
    /**
     * One-shot flag: setWelcomePending arms it and showWelcome consumes it.
     */
    private static boolean welcomePending = false;
    private static OkSdkManager instance = null;
    /**
     * Last dialog built by showExitDialog. Message 7 will not show the float point while it is on
     * screen.
     */
    private ExitDialog exitDialog;
    /**
     * Obtained in onAppStart and used again in onDestroy to unregister shakeListener, so the two
     * calls must be paired.
     */
    private static SensorManager sensorManager;
    private ShakeSensorEventListener shakeListener;

    /**
     * Game listener for Unity Ads events. It is replaced only when showUnityAd receives a non-null
     * listener, so it otherwise keeps the last one given.
     */
    private OnUnityAdsListener unityAdsCallback;

    // vungle
    private VunglePub vunglePub = null;
    /**
     * Set on every initVungle call, even when VunglePub is already initialized.
     * vungleEventListener forwards ad start and end to it.
     */
    private OnVungleAdListener vungleListener = null;

    /**
     * Receives paySuccess when order polling sees status "0". scheduleOrderCheck returns at once
     * while this is null.
     */
    private IPaymentCallback paymentCallback; // 充值回调

    /**
     * 单例模式
     */
    public static OkSdkManager getInstance() {
        // Off the main thread this only prints a stack trace; execution continues and the instance
        // is still returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                throw new Exception("The OkGameSDK 必须在主线程调用");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Lazily creates the single instance. The second null check inside the lock stops a thread
        // that waited on the lock from creating another.
        if (instance == null) {
            synchronized (OkSdkManager.class) {
                if (instance == null) {
                    instance = new OkSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Bound to the main looper, so every listener call below runs on the UI thread whichever
     * thread posted. Each call is wrapped in its own try so an exception from game code does not
     * stop the rest of the case.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        try {
                            initListener.initSuccess((String) msg.obj);
                        } catch (Exception ignored) {
                            // 回调异常不处理
                        }
                        break;
                    case 1:
                        try {
                            initListener.fail((String) msg.obj);
                        } catch (Exception ignored) {
                            // 回调异常不处理
                        }
                        break;
                    case 2:
                        try {
                            loginListener.loginSuccess(msg.obj);
                        } catch (Exception ignored) {
                            // 回调异常不处理
                        }
                        break;
                    case 3:
                        try {
                            // On login failure the session is cleared before the game is told, so
                            // a listener that calls login again already sees loggedIn false and an
                            // empty user.
                            loggedIn = false;
                            UserManager.getInstance().cleanUser();
                            loginListener.fail((String) msg.obj);
                            OnLineUser.getInstance().resetAlreadySave();
                        } catch (Exception ignored) {
                            // 回调异常不处理
                        }
                        break;
                    case 6:
                        try {
                            // Logout sets isLogout, clears loggedIn and sets logoutFlag before
                            // onLogout, so the next login call routes to SwitchAccountActivity
                            // when saved accounts exist.
                            AppConfig.isLogout = true;
                            loggedIn = false;
                            logoutFlag = true;
                            UserManager.getInstance().cleanUser();
                            apiListenerInfo.onLogout(msg.obj);
                            OnLineUser.getInstance().resetAlreadySave();
                        } catch (Exception ignored) {
                            // 回调异常不处理
                        }
                        break;
                    case 7:
                        // The float point shows only while logged in with no exit dialog or other
                        // SDK dialog on screen; for example, with exitDialog showing the message
                        // is ignored.
                        if (loggedIn && (exitDialog == null || !exitDialog.isShowing()) && !DialogUtil.isAnyDialogShowing()) {
                            AppConfig.floatVisible = true;
                            FloatPointManager.getInstance().show();
                            DialogUtil.dialogOpen = false;
                        }
                        break;
                    case 8:
                        // Forced logout: it hides the float point, closes every SDK dialog and the
                        // account page, and toasts the payload as a String. It then queues message
                        // 6, so the cleanup and onLogout run on a later pass of the looper.
                        FloatPointManager.getInstance().hide();
                        DialogUtil.dismissAll();
                        if (accountActivity != null) {
                            accountActivity.finishPage();
                        }
                        ToastUtil.show(currentActivity, (String) msg.obj);
                        postMessage(6, "logout");
                        // Cleared now rather than waiting for message 6, so checks that run before
                        // that message is handled already see the user as logged out.
                        loggedIn = false;
                        break;
                    case 1001:
                        // Only a LoginResult payload is processed; any other object is dropped
                        // without notice.
                        if (msg.obj instanceof LoginResult) {
                            handleLoginResult((LoginResult) msg.obj);
                        }
                        break;
                    case 1002:
                        onNotify((String) msg.obj);
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * @param msgType 消息类型
     */
    public void postMessage(int msgType) {
        // obtainMessage reuses a pooled Message. obj stays null, so a code whose case casts obj
        // passes null to the listener.
        Message msg = messageHandler.obtainMessage();
        msg.what = msgType;
        messageHandler.sendMessage(msg);
    }

    /**
     * @param msgType 消息类型
     * @param object  消息内容
     */
    public void postMessage(int msgType, Object object) {
        // Always goes through the queue, even on the main thread, so the listener runs after the
        // current call returns, not inline.
        Message msg = messageHandler.obtainMessage();
        msg.what = msgType;
        msg.obj = object;
        messageHandler.sendMessage(msg);
    }

    /**
     * sdk初始化
     */
    public void init(Context mContext, final String gameId, final String OkGameSdkKey,
                     final InitListener listener) {
        // The Context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException here.
        currentActivity = (Activity) mContext;
        this.initListener = listener;

        // The initializer is built first and started only once READ_PHONE_STATE is granted, or at
        // once when PermissionUtil reports no runtime request is needed.
        final SdkInitializer loader = new SdkInitializer(mContext, gameId, OkGameSdkKey);
        if (PermissionUtil.needRequest(currentActivity)) {
            if (PermissionUtil.hasPermission(currentActivity, Manifest.permission.READ_PHONE_STATE)) {
                loader.start();
            } else {
                PermissionUtil.requestPermission(currentActivity, Manifest.permission.READ_PHONE_STATE, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        loader.start();
                    }

                    @Override
                    public void onDenied() {
                        // After a first denial it asks again with an explanatory tip. A second
                        // denial runs an empty callback, so loader.start is never called and init
                        // goes no further.
                        PermissionUtil.requestWithTip(currentActivity, "获取该权限是为了提升您的游戏体验，禁止权限后将无法继续游戏", Manifest.permission.READ_PHONE_STATE, new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                loader.start();
                            }

                            @Override
                            public void onDenied() {

                            }
                        });
                    }
                });
            }
        } else {
            loader.start();
        }
    }

    /**
     * sdk初始化
     */
    public void init(Context mContext, final InitListener listener) {
        // Same permission flow as the overload above, but the game id and key come from AppConfig
        // instead of the caller.
        currentActivity = (Activity) mContext;
        this.initListener = listener;
        final SdkInitializer loader = new SdkInitializer(mContext, AppConfig.gameId, AppConfig.appKey);
        if (PermissionUtil.needRequest(currentActivity)) {
            if (PermissionUtil.hasPermission(currentActivity, Manifest.permission.READ_PHONE_STATE)) {
                loader.start();
            } else {
                PermissionUtil.requestPermission(currentActivity, Manifest.permission.READ_PHONE_STATE, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        loader.start();
                    }

                    @Override
                    public void onDenied() {
                        PermissionUtil.requestWithTip(currentActivity, "获取该权限是为了提升您的游戏体验，禁止权限后将无法继续游戏", Manifest.permission.READ_PHONE_STATE, new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                loader.start();
                            }

                            @Override
                            public void onDenied() {

                            }
                        });
                    }
                });
            }
        } else {
            loader.start();
        }
    }

    /**
     * 登录接口
     */
    public void login(Activity a, LoginListener l) {
        currentActivity = a;
        loginListener = l;
        Intent intent;
        // Chooses the page. After an explicit logout (logoutFlag) with at least one saved account,
        // it opens SwitchAccountActivity on page 1; otherwise it opens LoginActivity.
        if (!loggedIn && logoutFlag) {
            List<LoginUser> users = AccountUtil.getLoginUsers();
            if (users != null && users.size() > 0) {
                intent = new Intent(a, SwitchAccountActivity.class);
                intent.putExtra("showPage", 1);
            } else {
                intent = new Intent(a, LoginActivity.class);
            }
        } else {
            intent = new Intent(a, LoginActivity.class);
        }
        a.startActivity(intent);
        // Passing 0 and 0 removes the transition animation, so the login page appears without a
        // slide over the game.
        a.overridePendingTransition(0, 0);
    }

    public void setAccountActivity(BaseAccountActivity a) {
        accountActivity = a;
    }

    /**
     * 充值接口
     */
    public void pay(Activity a, PaymentInfo payInfo) {
        this.currentActivity = a;
        // A null PaymentInfo only toasts and returns; no payment starts and no callback fires.
        if (payInfo == null) {
            ToastUtil.show(a, "充值接口 PaymentInfo 对象不能为null ");
            return;
        }

        // checkPaymentInfo returns true when a required field is missing, and the payment is then
        // abandoned.
        if (checkPaymentInfo(a, payInfo)) {
            return;
        }

        new PayManager(a).pay(a, payInfo);
    }

    /**
     * Checks fields in a fixed order and stops at the first empty one, showing a tip that names
     * only that field. For example, with RoleId and Level both empty, only RoleId is reported.
     * Level, Vip, Currency and Balance must also be non-empty strings; their tips ask for "0" when
     * the value is unknown.
     */
    private boolean checkPaymentInfo(Activity a, PaymentInfo payInfo) {
        boolean hasMsg = false;
        StringBuffer errorMsg = new StringBuffer();
        if (TextUtils.isEmpty(payInfo.getUserCode())) {
            hasMsg = true;
            errorMsg.append("用户ID ：UserCode  没传，请传入该值");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(payInfo.getRoleId())) {
            hasMsg = true;
            errorMsg.append("角色id :RoleId  没传，请传入该值");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(payInfo.getRoleName())) {
            hasMsg = true;
            errorMsg.append("角色名 :RoleName  没传，请传入该值");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(payInfo.getServerId())) {
            hasMsg = true;
            errorMsg.append("区服id ：ServerId  没传，请传入该值");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(payInfo.getServerName())) {
            hasMsg = true;
            errorMsg.append("区服名称 ：ServerName 没传，请传入该值");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(payInfo.getLevel())) {
            hasMsg = true;
            errorMsg.append("角色等级 ：Level 没传，如获取不到请传入默认值 0");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(payInfo.getVip())) {
            hasMsg = true;
            errorMsg.append("vip等级 ：Vip 没传，如获取不到请传入默认值 0");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(payInfo.getCurrency())) {
            hasMsg = true;
            errorMsg.append("元宝余额 ：Currency 没传，如获取不到请传入默认值 0");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(payInfo.getBalance())) {
            hasMsg = true;
            errorMsg.append("游戏币余额 ：Balance 没传，如获取不到请传入默认值 0");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        }
        return hasMsg;
    }


    /**
     * 关闭游戏退出界面
     */
    public void showExitDialog(final Activity a, final ExitListener listener) {
        // Hides the float point unless DialogUtil.dialogOpen says an SDK dialog already handles
        // it.
        if (!DialogUtil.dialogOpen) {
            FloatPointManager.getInstance().hide();
        }
        // The theme and the button ids are resolved by resource name at runtime, so renaming those
        // resources breaks the dialog.
        exitDialog = new ExitDialog(a, ResourceUtils.getId(a, "OkGame_Dialog_theme", "style"), new ExitDialog.OnDialogClickListener() {
            @Override
            public void onClick(View view) {
                // Exit button: it stops online-user tracking, calls ExitSuccess, finishes the
                // activity and kills the process. Anything the game must save has to happen inside
                // ExitSuccess.
                if (view.getId() == ResourceUtils.getId(a, "dialog_exit", "id")) {
                    if (AppConfig.isToutiao) {
                        c.a((String) null);
                    }
                    OnLineUser.getInstance().shutDown();
                    listener.ExitSuccess("exit");
                    if (a != null) {
                        a.finish();
                    }
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                } else if (view.getId() == ResourceUtils.getId(a, "dialog_cancel", "id")) {
                    listener.fail("fail");
                    if (loggedIn && !DialogUtil.dialogOpen) {
                        FloatPointManager.getInstance().show();
                    }
                }
                exitDialog.dismiss();
            }
        });

        exitDialog.show();
        // Registered after show and runs on every dismissal, including the back key. After a
        // cancel click it calls show a second time under the same conditions.
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (loggedIn && !DialogUtil.dialogOpen) {
                    FloatPointManager.getInstance().show();
                }
            }
        });
    }

    /**
     * 聚合接口登录监听
     */
    public void setUserApiListener(UserApiListenerInfo li) {
        apiListenerInfo = li;
    }


    /**
     * 提交玩家，游戏信息接口
     */
    public void submitExtraData(Activity a, ExtraDataInfo extraDataInfo) {
        // A null activity returns silently. A null info only toasts.
        if (a == null) return;
        if (extraDataInfo == null) {
            ToastUtil.show(a, "玩家信息接口 ExtraDataInfo 对象不能为null ");
            return;
        }
        // Nothing is sent before login; while loggedIn is false the call does nothing at all.
        if (loggedIn) {
            // Scene ids enterServer, createRole and levelUp get full field checks. Any other
            // non-empty scene id is sent without them.
            if (TextUtils.isEmpty(extraDataInfo.getScene_Id())) {
                DialogUtil.showTip(a, "玩家信息接口未传入 scene_id，请确保传入正确的场景。", null, "确定");
            } else if (extraDataInfo.getScene_Id().equals("enterServer")
                    || extraDataInfo.getScene_Id().equals("createRole")
                    || extraDataInfo.getScene_Id().equals("levelUp")) {
                if (checkExtraData(a, extraDataInfo)) {
                    return;
                }
                // An empty power is sent as "0" rather than rejected.
                if (TextUtils.isEmpty(extraDataInfo.getPower())) {
                    extraDataInfo.setPower("0");
                }
                new ExtraDataSubmitter().submit(a, extraDataInfo);
                // Only enterServer stores the online role record, using the current user's name
                // from UserManager.
                if (extraDataInfo.getScene_Id().equals("enterServer")) {
                    OnLineUser.getInstance().setContext(a);
                    OnLineUser.getInstance().saveOnLineRoleInfo(extraDataInfo.getServerId(),
                            extraDataInfo.getServerName(), extraDataInfo.getRoleId(),
                            extraDataInfo.getRoleName(), UserManager.getInstance().getUser().getUserName());
                }
            } else {
                if (TextUtils.isEmpty(extraDataInfo.getPower())) {
                    extraDataInfo.setPower("0");
                }
                new ExtraDataSubmitter().submit(a, extraDataInfo);
            }
        }
    }

    /**
     * 验证角色信息
     */
    private boolean checkExtraData(Activity a, ExtraDataInfo extraDataInfo) {
        // Same first-missing-field rule as checkPaymentInfo, with Scene_Id checked right after
        // UserCode.
        boolean hasMsg = false;
        StringBuffer errorMsg = new StringBuffer();
        if (TextUtils.isEmpty(extraDataInfo.getUserCode())) {
            hasMsg = true;
            errorMsg.append("用户ID ：UserCode  没传，请传入该值");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(extraDataInfo.getScene_Id())) {
            hasMsg = true;
            errorMsg.append("场景id :Scene_Id  没传，请传入该值");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(extraDataInfo.getRoleId())) {
            hasMsg = true;
            errorMsg.append("角色id :RoleId  没传，请传入该值");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(extraDataInfo.getRoleName())) {
            hasMsg = true;
            errorMsg.append("角色名 :RoleName  没传，请传入该值");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(extraDataInfo.getServerId())) {
            hasMsg = true;
            errorMsg.append("区服id ：ServerId  没传，请传入该值");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(extraDataInfo.getServerName())) {
            hasMsg = true;
            errorMsg.append("区服名称 ：ServerName 没传，请传入该值");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(extraDataInfo.getLevel())) {
            hasMsg = true;
            errorMsg.append("角色等级 ：Level 没传，如获取不到请传入默认值 0");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(extraDataInfo.getVip())) {
            hasMsg = true;
            errorMsg.append("vip等级 ：Vip 没传，如获取不到请传入默认值 0");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(extraDataInfo.getCurrency())) {
            hasMsg = true;
            errorMsg.append("元宝余额 ：Currency 没传，如获取不到请传入默认值 0");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        } else if (TextUtils.isEmpty(extraDataInfo.getBalance())) {
            hasMsg = true;
            errorMsg.append("游戏币余额 ：Balance 没传，如获取不到请传入默认值 0");
            DialogUtil.showTip(a, errorMsg.toString(), null, "确定");
        }
        return hasMsg;
    }


    /**
     * 重置服务器的角色信息保存功能
     */
    public void resetOnlineSave() {
        // Lets OnLineUser store a role record again. Messages 3 and 6 do the same reset on login
        // failure and logout.
        OnLineUser.getInstance().resetAlreadySave();
    }

    /**
     * 启动欢迎界面
     */
    public void setWelcomePending(boolean pending) {
        // Arms showWelcome for exactly one display.
        welcomePending = pending;
    }

    /**
     * 显示欢迎界面
     */
    public void showWelcome(Activity activity) {
        // Overlays the welcome layout on the window's decor view. The flag is cleared right after,
        // so each setWelcomePending(true) yields one showing.
        if (welcomePending) {
            final ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
            final ViewGroup welcomeView = (ViewGroup) activity.getLayoutInflater().inflate(ResourceUtils.getId
                    (activity, "l_wecome", "layout"), null);
            rootView.addView(welcomeView);
            // The empty click listener makes the overlay consume taps, so they do not reach the
            // game beneath it for the 3 seconds it is shown.
            welcomeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Alpha stays at 1.0 from start to end, so the animation acts only as a 3000 ms timer
            // whose end removes the overlay.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
            alphaAnimation.setDuration(3000);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    welcomeView.clearAnimation();
                    rootView.removeView(welcomeView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            welcomeView.startAnimation(alphaAnimation);
            welcomePending = false;
        }
    }

    /**
     * 获取当前渠道
     */
    public String getAgent(Activity activity) {
        // Reads the "okAgent" entry through ConfigUtil.
        return ConfigUtil.getValue(activity, "okAgent");
    }

    /**
     * 获取自定义 key 的值
     */
    public String getParam(Activity activity, String key) {
        // An empty key toasts a prompt and returns "", never null from this branch.
        String value = "";
        if (TextUtils.isEmpty(key)) {
            ToastUtil.show(activity, "请传入要获取的参数名");
        } else {
            value = ConfigUtil.getValue(activity, key);
        }
        return value;
    }

    /**
     * 获取sdk版本
     */
    public String getSdkVersion() {
        return "3.4";
    }

    /**
     * 判断是否登录
     */
    public boolean isLogin2() {
        // Reads the user object's own login state, which is separate from the loggedIn flag that
        // the handler and submitExtraData use.
        return UserManager.getInstance().getUser().isLogin();
    }

    /**
     * 普通通知
     */
    private void onNotify(String msg) {

    }

    /**
     * 处理登陆通知
     */
    private void handleLoginResult(LoginResult loginInfo) {
        // Applies a server login result: it sets AppConfig flags, saves credentials, refreshes the
        // float point, then queues message 2 for the game. After that come optional reports when
        // isToutiao or isGdt is set. A null result does nothing.
        if (loginInfo != null) {
            LoginStateUtil.init();

            // For these three fields the server's 0 means true: firstDevice 0 gives isFirstDevice
            // true, guestClear 0 gives clearGuest true, and realNameStatus 0 gives needRealName
            // true. realNameInfo is written only in that last case, so otherwise it keeps its
            // earlier value.
            if (loginInfo.getFirstDevice() == 0) {
                AppConfig.isFirstDevice = true;
            } else {
                AppConfig.isFirstDevice = false;
            }

            if (loginInfo.getGuestClear() == 0) {
                AppConfig.clearGuest = true;
            } else {
                AppConfig.clearGuest = false;
            }

            if (loginInfo.getRealNameStatus() == 0) {
                AppConfig.needRealName = true;
                AppConfig.realNameInfo = loginInfo.getRealNameInfo();
            } else {
                AppConfig.needRealName = false;
            }

            // Saves under userName when present, otherwise under account. The name sent to the
            // game below uses the same fallback.
            if (!TextUtils.isEmpty(loginInfo.getUserName())) {
                UserManager.getInstance().saveUser(loginInfo.getUserName(), loginInfo.getPassword(), loginInfo.getUserCode());
            } else {
                UserManager.getInstance().saveUser(loginInfo.getAccount(), loginInfo.getPassword(), loginInfo.getUserCode());
            }

            AppConfig.lastAccount = loginInfo.getAccount();
            AppConfig.lastUserCode = loginInfo.getUserCode();
            AppConfig.lastPassword = loginInfo.getPassword();

            // signKey is the first half of the signing key, with appKey appended, for every later
            // signed query in this class: share, share record, order query and public picture.
            AppConfig.signKey = loginInfo.getSignKey();

            FloatPointManager.getInstance().refresh(currentActivity);

            LoginMessageInfo info = new LoginMessageInfo();
            info.setUserCode(loginInfo.getUserCode());
            if (TextUtils.isEmpty(loginInfo.getUserName())) {
                info.setUserName(loginInfo.getAccount());
            } else {
                info.setUserName(loginInfo.getUserName());
            }
            info.setLoginToken(loginInfo.getLoginToken());
            // loggedIn is set before message 2 is queued, so the game's loginSuccess and any
            // message 7 that follows see the user as logged in.
            loggedIn = true;
            AppConfig.isLogout = false;
            postMessage(2, info);


            // When isToutiao is set, the user code goes to c.a, then a registration string and a
            // login-type string go to static calls on com.b.a.a.e.b.
            if (AppConfig.isToutiao) {
                // 今日头条
                c.a(loginInfo.getUserCode());
                LogUtil.debug("今日头条  --> AppLog.setUserUniqueID  -->  " + loginInfo.getUserCode());

                int registerType = loginInfo.getRegisterType();
                // registerType 0 sends nothing. Values 1 to 6 map to the strings below; any other
                // value leaves the string empty, so nothing is sent.
                if (registerType != 0) {
                    String registerTypeStr = "";
                    switch (registerType) {
                        case 1:
                            registerTypeStr = "phone_register";
                            break;
                        case 2:
                            registerTypeStr = "account_register";
                            break;
                        case 3:
                            registerTypeStr = "one_key_register";
                            break;
                        case 4:
                            registerTypeStr = "phone_verification_code_register";
                            break;
                        case 5:
                            registerTypeStr = "fast_game_register";
                            break;
                        case 6:
                            registerTypeStr = "fuse_register";
                            break;
                    }
                    if (!TextUtils.isEmpty(registerTypeStr)) {
                        com.b.a.a.e.b.b(registerTypeStr, true);
                    }
                }

                // The login type comes from the first saved account in AccountUtil's list, not
                // from this result. Types other than the three below send nothing.
                List<LoginUser> users = AccountUtil.getLoginUsers();
                if (users != null && users.size() > 0) {
                    LoginUser loginUser = users.get(0);
                    if (loginUser != null) {
                        LoginUser.LoginType loginType = loginUser.getType();
                        switch (loginType) {
                            case FAST_LOGIN:
                                com.b.a.a.e.b.a("fast_login", true);
                                LogUtil.debug("今日头条  --> 登录  EventUtils.setLogin  -->  fast_login");
                                break;
                            case ACCOUNT_PWD:
                                com.b.a.a.e.b.a("account_login", true);
                                LogUtil.debug("今日头条  --> 登录  EventUtils.setLogin  -->  account_login");
                                break;
                            case PHONE_CODE:
                                com.b.a.a.e.b.a("phone_login", true);
                                LogUtil.debug("今日头条  --> 登录  EventUtils.setLogin  -->  phone_login");
                                break;
                        }
                    }

                }
            }


            // 广点通，注册上报
            if (AppConfig.isGdt) {
                // isGdt is set in onAppStart only after GDTAction.init succeeds. The REGISTER
                // action carries REGISTER_METHOD with the same 1 to 6 mapping as above.
                int registerType = loginInfo.getRegisterType();
                if (registerType != 0) {
                    String registerTypeStr = "";
                    switch (registerType) {
                        case 1:
                            registerTypeStr = "phone_register";
                            break;
                        case 2:
                            registerTypeStr = "account_register";
                            break;
                        case 3:
                            registerTypeStr = "one_key_register";
                            break;
                        case 4:
                            registerTypeStr = "phone_verification_code_register";
                            break;
                        case 5:
                            registerTypeStr = "fast_game_register";
                            break;
                        case 6:
                            registerTypeStr = "fuse_register";
                            break;
                    }
                    if (!TextUtils.isEmpty(registerTypeStr)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("REGISTER_METHOD", registerTypeStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        GDTAction.logAction("REGISTER", jsonObject);
                    }
                }

            }


        }
    }


    /**
     * @param activity 应用启动
     */
    public void onAppStart(Activity activity) {
        // 添加震动感应器
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Registers a shake listener on the accelerometer at UI rate. onDestroy unregisters it
        // through the same static sensorManager.
        shakeListener = new ShakeSensorEventListener();
        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);


        // 广点通初始化，上报应用启动
        String userActionSetId = ConfigUtil.getValue(activity, "UserActionSetId");
        // GDT reporting starts only when both UserActionSetId and AppSecretKey are configured. It
        // then logs START_APP and turns on register reporting in handleLoginResult.
        if (!TextUtils.isEmpty(userActionSetId)) {
            String appSecretKey = ConfigUtil.getValue(activity, "AppSecretKey");
            if (!TextUtils.isEmpty(appSecretKey)) {
                GDTAction.init(activity, userActionSetId, appSecretKey);
                GDTAction.logAction("START_APP");
                AppConfig.isGdt = true;
            }
        }
    }

    /**
     * @param activity 参数如果有需要再添加
     */
    public void onStart(Activity activity) {

    }

    /**
     * @param activity 参数如果有需要再添加
     */
    public void onStop(Activity activity) {
        // Hides the float point unless a dialog owns it, then closes every SDK dialog and clears
        // their flags, so none survive into the background.
        if (!DialogUtil.dialogOpen) {
            FloatPointManager.getInstance().hide();
        }
        DialogUtil.dismissAll();
        DialogUtil.clearFlags();
    }

    /**
     * @param activity 参数如果有需要再添加
     */
    public void onDestroy(Activity activity) {
        // Vungle listeners are cleared only if initVungle completed, since isVungleInit is set in
        // its success callback.
        if (AppConfig.isVungleInit) {
            VunglePub.getInstance().clearEventListeners();
        }

        FloatPointManager.getInstance().destroy(activity);
        // 移除震动感应器
        sensorManager.unregisterListener(shakeListener);
    }

    /**
     * @param activity 参数如果有需要再添加
     */
    public void onResume2(Activity activity) {
        // Resumes Vungle when initialized and reshows the float point for a logged-in user, the
        // counterpart of onPause2 hiding it. When isToutiao is set the activity goes to c.a.
        if (AppConfig.isVungleInit) {
            // resume ads
            VunglePub.getInstance().onResume();
        }

        if (loggedIn) {
            FloatPointManager.getInstance().show();
        }
        // 调用今日头条
        if (AppConfig.isToutiao) {
            c.a(activity);
        }
    }

    /**
     * @param activity 参数如果有需要再添加
     */
    public void onPause2(Activity activity) {
        if (AppConfig.isVungleInit) {
            // pause ads
            VunglePub.getInstance().onPause();
        }

        // Same hide-and-dismiss sequence as onStop. When isToutiao is set the activity goes to
        // c.b.
        if (!DialogUtil.dialogOpen) {
            FloatPointManager.getInstance().hide();
        }
        DialogUtil.dismissAll();
        DialogUtil.clearFlags();
        // 调用今日头条
        if (AppConfig.isToutiao) {
            c.b(activity);
        }
    }

    /**
     * @param activity 参数如果有需要再添加
     */
    public void onRestart(Activity activity) {

    }

    /**
     * @param intent 参数如果有需要再添加
     */
    public void onNewIntent(Intent intent) {

    }

    /**
     * 分享回调
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Runs only after requestShare has stored shareUrl. Request codes 16 to 20 are the ones
        // used by ShareTargetAction and shareImageToWeChat; each maps to a target name and an
        // IShareCallback type. resultCode and data are not read.
        if (TextUtils.isEmpty(shareUrl)) return;
        String shareTarget = "";
        switch (requestCode) {
            case 16:
                shareTarget = "QQ";
                if (shareCallback != null) {
                    shareCallback.shared(IShareCallback.Type.QQ);
                }
                break;
            case 17:
                shareTarget = "QQ空间";
                if (shareCallback != null) {
                    shareCallback.shared(IShareCallback.Type.QQZone);
                }
                break;
            case 18:
                shareTarget = "微信好友";
                if (shareCallback != null) {
                    shareCallback.shared(IShareCallback.Type.WeChat);
                }
                break;
            case 19:
                shareTarget = "微信朋友圈";
                if (shareCallback != null) {
                    shareCallback.shared(IShareCallback.Type.Moments);
                }
                break;
            case 20:
                shareTarget = "新浪微博";
                if (shareCallback != null) {
                    shareCallback.shared(IShareCallback.Type.WeiBo);
                }
                break;
        }
        // Any other request code leaves shareTarget empty and returns before the server record.
        if (TextUtils.isEmpty(shareTarget)) return;
        // Records the share on the server with the target name, shareUrl and user code. Success
        // and failure are only logged.
        String userCode = UserManager.getInstance().getUser().getUid();
        String query = ApiUtils.buildSignedQuery(ParamBuilder.shareRecordParams(activity, shareTarget, shareUrl, userCode), AppConfig.signKey + AppConfig.appKey);
        Subscription subscription = ApiClient.getInstance().recordShare(query, userCode, new ApiCallback<String>(false, activity, new ResponseListener<String>() {
            @Override
            public void onFailure(String msg) {
                // fail
                LogUtil.debug("分享记录接口调用失败 = " + msg);
            }

            @Override
            public void onSuccess(String response) {
                LogUtil.debug("分享记录接口调用成功");
            }
        }));
        CompositeSubscription subscriptions = new CompositeSubscription();
        subscriptions.add(subscription);
    }

    /**
     * @param hasFocus 参数如果有需要再添加
     */
    public void onWindowFocus(boolean hasFocus) {

    }


    /**
     * Written by ShareInfoCallback, which is why it is package-private. A null or empty value
     * makes onActivityResult skip both the callback and the record.
     */
    String shareUrl;

    /**
     * 第三方分享
     *
     * @param title    分享的标题
     * @param ds       分享的信息
     * @param type     分享目标：1 QQ，2 QQ空间，3 微信，4 新浪微博
     */
    public void share(final Activity activity, String title, String ds, final int type) {
        // Joins title and ds with commas, skipping empty ones. For example, title "A" and ds "B"
        // give "A,B", and after the URL arrives "A,B,url". With only ds given, it starts at ds.
        final StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.append("," + title);
            } else {
                builder.append(title);
            }
        }
        if (!TextUtils.isEmpty(ds)) {
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.append("," + ds);
            } else {
                builder.append(ds);
            }
        }
        String userCode = UserManager.getInstance().getUser().getUid();
        String query = ApiUtils.buildSignedQuery(ParamBuilder.shareUrlParams(activity, userCode), AppConfig.signKey + AppConfig.appKey);
        // Fetches the share URL with a loading indicator, then builds the send intent in
        // onSuccess. A response without "Url" throws JSONException and no share starts.
        Subscription subscription = ApiClient.getInstance().loadShareUrl(query, userCode, new ApiCallback<String>(true, activity, new ResponseListener<String>() {
            @Override
            public void onFailure(String msg) {
                // fail
                ToastUtil.show(activity, msg);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String url = jsonObject.getString("Url");

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // type selects a fixed target component; any other value leaves a plain
                    // ACTION_SEND for the chooser to resolve. These launches use startActivity, so
                    // onActivityResult records nothing for them.
                    if (type == 1) {
                        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        intent.setComponent(comp);
                    } else if (type == 2) {
                        ComponentName comp = new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
                        intent.setComponent(comp);
                    } else if (type == 3) {
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                        intent.setComponent(comp);
                    } else if (type == 4) {
                        // For Weibo the text is encoded into the sinaweibo URI now, before the URL
                        // is appended, so the URI content lacks the link while EXTRA_TEXT below
                        // includes it.
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        String newUrl = "sinaweibo://sendweibo?content=" + URLEncoder.encode(builder.toString());
                        intent.setData(Uri.parse(newUrl));
                    }

                    // The URL is appended with a comma only if title or ds added text; otherwise
                    // the text is just the URL.
                    if (!TextUtils.isEmpty(builder)) {
                        builder.append("," + url);
                    } else {
                        builder.append(url);
                    }

                    // setType alone would clear the Weibo data set above.
                    intent.setDataAndType(intent.getData(), "text/plain");
                    // EXTRA_TEXT carries the full joined text including the URL, and the chooser
                    // lets the user confirm or change the target.
                    intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                    intent.putExtra("android.intent.extra.TITLE", "标题");
                    activity.startActivity(Intent.createChooser(intent, "分享到"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }));
        CompositeSubscription subscriptions = new CompositeSubscription();
        subscriptions.add(subscription);
    }


    /**
     * Business Purpose:广告监听
     */
    private IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
        // Forwards Unity Ads events to unityAdsCallback on currentActivity's UI thread. Events are
        // dropped when no activity has been set.
        @Override
        public void onUnityAdsReady(String placementId) {
            LogUtil.debug("onUnityAdsReady  placementId ---> " + placementId);
        }

        @Override
        public void onUnityAdsStart(final String placementId) {
            if (currentActivity == null) return;
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (unityAdsCallback != null) {
                        unityAdsCallback.onUnityAdsStart(placementId);
                    }
                }
            });
        }

        @Override
        public void onUnityAdsFinish(final String placementId, final UnityAds.FinishState finishState) {
            if (currentActivity == null) return;
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ERROR is reported through onUnityAdsError with a fixed message; SKIPPED and
                    // COMPLETED each have their own callback.
                    switch (finishState) {
                        case ERROR:
                            if (unityAdsCallback != null) {
                                unityAdsCallback.onUnityAdsError(placementId, "广告没有成功播放");
                            }
                            break;
                        case SKIPPED:
                            if (unityAdsCallback != null) {
                                unityAdsCallback.onUnityAdsSkipped(placementId);
                            }
                            break;
                        case COMPLETED:
                            if (unityAdsCallback != null) {
                                unityAdsCallback.onUnityAdsCompleted(placementId);
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public void onUnityAdsError(final UnityAds.UnityAdsError unityAdsError, final String message) {
            if (currentActivity == null) return;
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The final message is "<description>  --->  <message>". For an unknown error
                    // code, the message appears twice: "message  --->  message".
                    StringBuilder errorMsg = new StringBuilder();
                    switch (unityAdsError) {
                        case NOT_INITIALIZED:
                            errorMsg.append("广告未初始化成功");
                            break;
                        case INITIALIZE_FAILED:
                            errorMsg.append("广告初始化失败");
                            break;
                        case INVALID_ARGUMENT:
                            errorMsg.append("无效参数");
                            break;
                        case VIDEO_PLAYER_ERROR:
                            errorMsg.append("视频播放出错");
                            break;
                        case INIT_SANITY_CHECK_FAIL:
                            errorMsg.append("广告未初始化检查失败");
                            break;
                        case AD_BLOCKER_DETECTED:
                            errorMsg.append("广告拦截检测");
                            break;
                        case FILE_IO_ERROR:
                            errorMsg.append("文件IO出错");
                            break;
                        case DEVICE_ID_ERROR:
                            errorMsg.append("设备ID出错");
                            break;
                        case SHOW_ERROR:
                            errorMsg.append("显示出错");
                            break;
                        case INTERNAL_ERROR:
                            errorMsg.append("内部错误");
                            break;
                        default:
                            errorMsg.append(message);
                            break;

                    }
                    errorMsg.append("  --->  " + message);
                    if (unityAdsCallback != null) {
                        // This event carries no placement id, so "0" is passed in its place.
                        unityAdsCallback.onUnityAdsError("0", errorMsg.toString());
                    }
                }
            });
        }
    };

    /**
     * Business Purpose:初始化广告 gameId:
     */
    public void initUnityAds(Activity activity, String gameId) {
        // Initializes only once, with test mode off. setListener registers the same listener
        // object that initialize received.
        if (!UnityAds.isInitialized()) {
            UnityAds.initialize(activity, gameId, unityAdsListener, false);
            UnityAds.setListener(unityAdsListener);
        }
    }

    /**
     * Business Purpose:播放视频 placementId：广告位
     */
    public void showUnityAd(Activity activity, final String placementId, OnUnityAdsListener listener) {
        // A null listener keeps the previously set callback instead of clearing it.
        if (listener != null) this.unityAdsCallback = listener;
        if (UnityAds.isReady(placementId)) {
            UnityAds.show(activity, placementId);
        } else {
            // When the placement is not ready, nothing is shown; the error callback receives a
            // text naming the placement state.
            StringBuilder builder = new StringBuilder();
            UnityAds.PlacementState state = UnityAds.getPlacementState(placementId);
            switch (state) {
                case READY:
                    builder.append("当前广告位状态：READY");
                    break;
                case NO_FILL:
                    builder.append("当前广告位状态：NO_FILL");
                    break;
                case WAITING:
                    builder.append("当前广告位状态：WAITING");
                    break;
                case DISABLED:
                    builder.append("当前广告位状态：DISABLED");
                    break;
                case NOT_AVAILABLE:
                    builder.append("当前广告位状态：NOT_AVAILABLE");
                    break;
                default:
                    builder.append("广告还未准备好，请稍后再试");
                    break;
            }
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (unityAdsCallback != null) {
                            unityAdsCallback.onUnityAdsError(placementId, builder.toString());
                        }
                    }
                });
            }
        }
    }


    /**
     * vungle视频广告初始化
     */
    public void initVungle(final Activity activity, String appId, final String[] placements, OnVungleAdListener listener) {
        // Reuses the VunglePub singleton and starts init only once. On success it sets
        // isVungleInit, installs vungleEventListener and starts loading each placement that is not
        // yet playable.
        if (vunglePub == null) {
            vunglePub = VunglePub.getInstance();
        }
        this.vungleListener = listener;
        if (!vunglePub.isInitialized()) {
            this.vunglePub.init(activity, appId, placements, new VungleInitListener() {
                @Override
                public void onSuccess() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppConfig.isVungleInit = true;
                            vunglePub.clearAndSetEventListeners(vungleEventListener);
                            for (int i = 0; i < placements.length; i++) {
                                boolean adPlayable = vunglePub.isAdPlayable(placements[i]);
                                LogUtil.debug(placements[i] + " , " + adPlayable);
                                if (!adPlayable) vunglePub.loadAd(placements[i]);
                            }


                        }
                    });
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // Initialization has failed
                    Log.e("VungleSDK", "init  -->  onFailure : " + throwable.getMessage());
                }
            });
        }
    }

    /**
     * vungle视频广告播放
     */
    public boolean playVungleAd(Activity activity, final String placementId) {
        // Returns true after starting playback when the ad is ready. Otherwise it starts a load
        // and returns false, so a later call can succeed.
        if (vunglePub == null) {
            vunglePub = VunglePub.getInstance();
        }
        boolean isPlayable = false;
        if (vunglePub.isAdPlayable(placementId)) {
            isPlayable = true;
            vunglePub.playAd(placementId, null);
        } else {
            LogUtil.debug("isAdPlayable    false");
            vunglePub.loadAd(placementId);
        }
        return isPlayable;
    }

    /**
     * vungle视频广告是否准备好
     */
    public boolean isVungleAdPlayable(String placementId) {
        if (vunglePub == null) {
            vunglePub = VunglePub.getInstance();
        }
        // Lazily fetches the singleton so this works even if initVungle was not called first.
        return vunglePub.isAdPlayable(placementId);
    }

    /**
     * vungle视频广告加载
     */
    public void loadVungleAd(String placementId) {
        if (vunglePub == null) {
            vunglePub = VunglePub.getInstance();
        }
        vunglePub.loadAd(placementId);
    }

    /**
     * After each ad ends it reloads the placement if needed, so the next play finds an ad. Start
     * and end events are forwarded to vungleListener on currentActivity's UI thread.
     */
    private VungleAdEventListener vungleEventListener = new VungleAdEventListener() {
        @Override
        public void onAdEnd(final String placementId, final boolean wasSuccessfulView, final boolean wasCallToActionClicked) {
            if (vunglePub != null) {
                if (!vunglePub.isAdPlayable(placementId)) {
                    vunglePub.loadAd(placementId);
                }
            }

            if (vungleListener != null && currentActivity != null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vungleListener.onAdEnd(placementId, wasSuccessfulView, wasCallToActionClicked);
                    }
                });
            }
        }

        @Override
        public void onAdStart(final String placementId) {
            if (vungleListener != null && currentActivity != null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vungleListener.onAdStart(placementId);
                    }
                });
            }
        }

        @Override
        public void onUnableToPlayAd(String placementId, String reason) {

        }

        @Override
        public void onAdAvailabilityUpdate(String placementId,
                                           boolean isAdAvailable) {
        }
    };


    /**
     * 充值结果回调
     */
    public void scheduleOrderCheck() {
        // Needs both an activity and a payment callback. It waits 3 s, then polls with a loading
        // indicator and a 5 s follow-up delay.
        if (currentActivity == null || paymentCallback == null) return;
        Handler checkHandler = new Handler(currentActivity.getMainLooper());
        checkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryOrderStatus(true, 5000);
            }
        }, 3000);
    }

    /**
     * Polls the order in AppConfig.payOrderId. Status "0" clears the paying state and calls
     * paySuccess on the UI thread. Status "1" schedules another query; any other status stops
     * polling. An empty order id or a null activity returns at once.
     */
    private void queryOrderStatus(final boolean showLoading, final long delayMillis) {
        String orderId = AppConfig.payOrderId;
        if (TextUtils.isEmpty(orderId) || currentActivity == null) return;
        String userCode = UserManager.getInstance().getUser().getUid();
        String query = ApiUtils.buildSignedQuery(ParamBuilder.orderQueryParams(userCode, orderId), AppConfig.signKey + AppConfig.appKey);
        Subscription subscription = ApiClient.getInstance().queryOrder(query, userCode, new ApiCallback<String>(showLoading, currentActivity, new ResponseListener<String>() {
            @Override
            public void onFailure(String msg) {
                // fail
                ToastUtil.show(currentActivity, msg);
            }

            @Override
            public void onSuccess(String response) {
                final OrderStatus status = new Gson().fromJson(response, OrderStatus.class);
                switch (status.getStatus()) {
                    case "0":
                        // 成功
                        AppConfig.isPaying = false;
                        AppConfig.payOrderId = "";
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (paymentCallback != null) {
                                    paymentCallback.paySuccess(status.getResult());
                                }
                            }
                        });
                        break;
                    case "1":
                        // 继续轮询
                        if (delayMillis > 0 && delayMillis <= 30000) {
                            Handler queryHandle = new Handler(currentActivity.getMainLooper());
                            queryHandle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    queryOrderStatus(false, 30 * 1000);
                                    // The clear comes after the call because queryOrderStatus
                                    // reads payOrderId synchronously at its start, so this last
                                    // query still uses the old id.
                                    if (delayMillis >= 30 * 1000) {
                                        AppConfig.isPaying = false;
                                        AppConfig.payOrderId = "";
                                    }
                                }
                            }, delayMillis);
                        }
                        break;
                }

            }
        }));
        CompositeSubscription subscriptions = new CompositeSubscription();
        subscriptions.add(subscription);
    }

    /**
     * Must be set before scheduleOrderCheck, which does nothing without it.
     */
    public void setPaymentCallback(IPaymentCallback paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    public void setAgreed(boolean isAgree) {
        AppConfig.isAgree = isAgree;
    }

    /**
     * Only the first non-null callback passed to requestShare is kept; later ones are ignored.
     */
    private IShareCallback shareCallback = null;

    /**
     * Loads share info. ShareInfoCallback stores shareUrl and opens the share dialog, whose
     * actions start activities with request codes 16 to 20 that onActivityResult turns into
     * callbacks and server records.
     */
    public void requestShare(Activity activity, IShareCallback callback) {
        if (shareCallback == null && callback != null) {
            shareCallback = callback;
        }
        String userCode = UserManager.getInstance().getUser().getUid();
        String query = ApiUtils.buildSignedQuery(ParamBuilder.shareInfoParams(), AppConfig.signKey + AppConfig.appKey);

        Subscription subscription = ApiClient.getInstance().loadShareInfo(query, userCode, new ApiCallback<String>(true, activity, new ShareInfoCallback(this, activity)));
        CompositeSubscription subscriptions = new CompositeSubscription();
        subscriptions.add(subscription);

    }

    /**
     * Package-private for ShareTargetAction's Moments action. It downloads the image, inserts it
     * into MediaStore and sends it with the text to the timeline component. Request code 19 makes
     * onActivityResult report Moments.
     */
    void shareImageToWeChat(final Activity activity, final String text, String url) {
        ApiClient.getInstance().downloadShareImage(activity, url, new ApiClient.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                String uriString = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
                Uri uri = Uri.parse(uriString);
                Intent intent = new Intent(Intent.ACTION_SEND);
                ComponentName comp = new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                intent.setComponent(comp);
                intent.putExtra("Kdescription", text);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*;text/plain");
                activity.startActivityForResult(intent, 19);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 判断应用是否已经安装 packageName : 应用的包名
     */
    public boolean isPackageInstalled(Activity activity, String packageName) {
        // A null activity or empty name returns false. Otherwise it scans installed packages,
        // comparing names without regard to case.
        if (activity == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Fetches the picture URL with a loading indicator, downloads the image and shows it in an
     * image dialog. An empty response stops without notice.
     */
    public void requestPublicAccountPic(final Activity activity) {
        String userCode = UserManager.getInstance().getUser().getUid();
        String query = ApiUtils.buildSignedQuery(ParamBuilder.publicPicParams(), AppConfig.signKey + AppConfig.appKey);

        Subscription subscription = ApiClient.getInstance().loadPublicAccountPic(query, userCode, new ApiCallback<String>(true, activity, new ResponseListener<String>() {
            @Override
            public void onFailure(String msg) {
                LogUtil.debug("获取公众号图片码调用失败 = " + msg);
                ToastUtil.show(activity, msg);
            }

            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                LogUtil.debug("获取公众号图片码调用成功 = " + response);

                String publicPic = new Gson().fromJson(response, PublicAccountInfo.class).getPicUrl();
                LogUtil.debug("publicPic  == " + publicPic);
                ApiClient.getInstance().downloadShareImage(activity, publicPic, new ApiClient.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap) {
                        // Posted with runOnUiThread so the dialog is created on the UI thread
                        // whichever thread delivers the bitmap.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.showImageDialog(activity, bitmap);
                            }
                        });

                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.show(activity, msg);
                    }
                });

            }
        }));
        CompositeSubscription subscriptions = new CompositeSubscription();
        subscriptions.add(subscription);

    }

    /**
     * Forwards the host activity's permission results to PermissionUtil, the same utility that
     * init registers its permission callbacks with.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
