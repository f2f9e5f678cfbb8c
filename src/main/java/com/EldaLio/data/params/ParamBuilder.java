/*
 * Builds request inputs in two layers. The private params turns alternating key/value arguments
 * into a map, and each public xxxParams fixes the keys for one request. gameId is read from
 * AppConfig at call time, so a value set by SdkInitializer is the one sent. These maps go to
 * ApiUtils.buildSignedQuery, and build then packs the result with the other form fields. None of
 * the Context arguments is read.
 */
package com.EldaLio.data.params;

import android.content.Context;

import com.EldaLio.common.ExtraDataInfo;
import com.EldaLio.common.PaymentInfo;
import com.EldaLio.config.AppConfig;

import java.util.HashMap;

/**
 * The request parameters: build gives a request's form fields, each xxxParams the values that
 * ApiUtils.buildSignedQuery signs and encrypts into its "data" field.
 */
public class ParamBuilder {

    /**
     * Order matters: build stores its i-th value under FIELDS[i].
     */
    private static final String[] FIELDS = {"appId", "data", "version", "uid"};

    /** The form fields in ApiClient's order: app id, signed query, SDK version and the user code. */
    public static HashMap<String, String> build(String... values) {
        HashMap<String, String> fields = new HashMap<>();
        // Values beyond four are dropped, and a missing value leaves its key absent. For example,
        // build("1", q, null) gives appId=1, data=q, version="" and no uid key.
        for (int i = 0; i < values.length && i < FIELDS.length; i++) {
            // A null value becomes an empty string, so no form field holds null.
            fields.put(FIELDS[i], values[i] == null ? "" : values[i]);
        }
        return fields;
    }

    /**
     * Each even-index key pairs with the next value, and a trailing key with no value is skipped:
     * ("a", 1, "b") gives {a=1}. A non-String key throws ClassCastException, and a repeated key
     * keeps its last value. Values stay Objects, so an int page goes in as an Integer.
     */
    private static HashMap<String, Object> params(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static HashMap<String, Object> initParams(Context context) {
        // Reads AppConfig.gameId now, after SdkInitializer.start may have replaced it.
        return params("gameId", AppConfig.gameId);
    }

    public static HashMap<String, Object> loginParams(Context context, String account, String password, String uid) {
        // Same four keys as registerParams; the two maps alone do not tell the requests apart.
        return params("account", account, "password", password, "uid", uid, "gameId", AppConfig.gameId);
    }

    public static HashMap<String, Object> registerParams(Context context, String account, String password, String uid) {
        return params("account", account, "password", password, "uid", uid, "gameId", AppConfig.gameId);
    }

    /** type: "2" password change, "3" registration, "4" password reset. */
    public static HashMap<String, Object> verifyCodeParams(Context context, String account, String type) {
        // Carries only account and type, with no gameId or uid.
        return params("account", account, "type", type);
    }

    public static HashMap<String, Object> resetPasswordParams(Context context, String account, String code, String password) {
        // Parameters come in as account, code, password, unlike changePasswordParams's account,
        // password, code; check the order when calling.
        return params("account", account, "code", code, "password", password);
    }

    public static HashMap<String, Object> changePasswordParams(Context context, String account, String password,
                                                               String code, String uid) {
        return params("account", account, "password", password, "code", code, "uid", uid);
    }

    public static HashMap<String, Object> updateAccountParams(Context context, String oldPassword, String newPassword,
                                                              String uid) {
        // Both passwords go as given; they are not compared here.
        return params("oldPassword", oldPassword, "newPassword", newPassword, "uid", uid);
    }

    public static HashMap<String, Object> giftBagListParams(Context context, String uid, int page) {
        // page stays an Integer in the map, not a string.
        return params("uid", uid, "page", page);
    }

    public static HashMap<String, Object> giftBagDetailParams(Context context, String giftId, String uid) {
        return params("giftId", giftId, "uid", uid);
    }

    public static HashMap<String, Object> serverListParams(Context context) {
        return params("gameId", AppConfig.gameId);
    }

    public static HashMap<String, Object> serverRoleListParams(Context context, String uid, String serverId) {
        return params("uid", uid, "serverId", serverId);
    }

    public static HashMap<String, Object> receiveGiftBagParams(Context context, String serverId, String uid,
                                                               String serverName, String roleId, String giftId,
                                                               String roleName) {
        // Six keys and no gameId; the receiving role is named by server and role, by both id and
        // name.
        return params("serverId", serverId, "uid", uid, "serverName", serverName, "roleId", roleId,
                "giftId", giftId, "roleName", roleName);
    }

    public static HashMap<String, Object> myGiftBagParams(Context context, String uid, int page) {
        return params("uid", uid, "page", page);
    }

    public static HashMap<String, Object> serverInfoParams(Context context, String serverId, String roleName, String uid) {
        return params("serverId", serverId, "roleName", roleName, "uid", uid);
    }

    public static HashMap<String, Object> roleInfoParams(Context context, String uid) {
        return params("uid", uid);
    }

    public static HashMap<String, Object> extraDataParams(Context context, ExtraDataInfo info) {
        // Sends the info's userCode as uid and scene_Id as sceneId. Any unset field goes in as a
        // null value.
        return params("uid", info.getUserCode(), "sceneId", info.getScene_Id(), "serverId", info.getServerId(),
                "serverName", info.getServerName(), "roleId", info.getRoleId(), "roleName", info.getRoleName(),
                "level", info.getLevel(), "vip", info.getVip(), "currency", info.getCurrency(),
                "balance", info.getBalance(), "power", info.getPower());
    }

    public static HashMap<String, Object> orderParams(Context context, PaymentInfo info) {
        // amount goes as the string the game set; nothing here parses or checks it.
        return params("uid", info.getUserCode(), "roleId", info.getRoleId(), "roleName", info.getRoleName(),
                "serverId", info.getServerId(), "serverName", info.getServerName(),
                "amount", info.getAmount(), "productName", info.getProductName());
    }

    /**
     * Takes no Context, unlike the other per-request builders here.
     */
    public static HashMap<String, Object> orderQueryParams(String uid, String orderId) {
        return params("uid", uid, "orderId", orderId);
    }

    public static HashMap<String, Object> shareUrlParams(Context context, String uid) {
        return params("uid", uid);
    }

    /**
     * Keyed only by gameId, like initParams, serverListParams and publicPicParams.
     */
    public static HashMap<String, Object> shareInfoParams() {
        return params("gameId", AppConfig.gameId);
    }

    public static HashMap<String, Object> shareRecordParams(Context context, String target, String url, String uid) {
        // target and url are passed through as given.
        return params("target", target, "url", url, "uid", uid);
    }

    public static HashMap<String, Object> publicPicParams() {
        return params("gameId", AppConfig.gameId);
    }
}
