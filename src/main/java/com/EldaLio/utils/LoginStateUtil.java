package com.EldaLio.utils;

import com.EldaLio.config.AppConfig;

public class LoginStateUtil {

    /** Clears what the previous login left in AppConfig before a new login's answer is applied. */
    public static void init() {
        AppConfig.realNameInfo = "";
        AppConfig.isPaying = false;
        AppConfig.payOrderId = "";
    }
}
