package com.EldaLio.config;

/**
 * The SDK's settings and its session state. The app's keys below are this SDK's own settings; init
 * with a gameId and key overrides gameId and appKey.
 */
public class AppConfig {

    /** Where ApiClient sends every request; runs and tests point it at their own server. */
    public static String baseUrl = "https://api.game-sdk.example/";

    public static String appId = "1";
    public static String appSecret = "okgame_app_secret";
    public static String appKey = "okgame_app_key";
    public static String loginKey = "okgame_login_key";
    public static String gameId = "100";
    /** Issued by the server at each login; later requests are keyed with it. */
    public static String signKey = "";

    public static String account = "";
    public static String realNameInfo = "";
    public static String lastAccount = "";
    public static String lastUserCode = "";
    public static String lastPassword = "";
    public static String payOrderId = "";

    public static boolean accountState;
    public static boolean loginState;
    public static boolean serverInfoState;
    public static boolean isLogout;
    public static boolean floatVisible;
    public static boolean isToutiao;
    public static boolean isFirstDevice;
    public static boolean clearGuest;
    public static boolean needRealName;
    public static boolean isGdt;
    public static boolean isVungleInit;
    public static boolean isPaying;
    public static boolean isAgree;
}
