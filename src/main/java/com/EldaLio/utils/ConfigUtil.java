package com.EldaLio.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the SDK's settings: the meta-data entries (okAgent, UserActionSetId, AppSecretKey, ...) of
 * the application in the merged manifest. A missing key reads as "".
 */
public class ConfigUtil {

    public static String getValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("ConfigUtil -> " + e.getMessage());
        }
        return "";
    }
}
