// Stand-in for the GDT user-action reporting SDK (outside code, not rebuilt): it reports nothing
// anywhere; each call is written to the log under the tag "GDTAction".
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.i("GDTAction", "init " + userActionSetId);
    }

    public static void logAction(String action) {
        Log.i("GDTAction", action);
    }

    public static void logAction(String action, JSONObject params) {
        Log.i("GDTAction", action + " " + params);
    }
}
