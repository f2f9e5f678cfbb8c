/*
 * Asks for one runtime permission at a time and reports the answer to a callback.
 * requestPermission stores the callback and asks the system under a fixed request code. The host
 * activity's result handler must forward to onRequestPermissionsResult, which checks the code,
 * clears the stored callback and calls onGranted or onDenied. requestWithTip first shows a tip
 * dialog and asks only after its button is tapped.
 */
package com.EldaLio.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permissions: a request's answer comes back through the game's
 * onRequestPermissionsResult, which hands it to onRequestPermissionsResult here.
 */
public class PermissionUtil {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Marks results that belong to this class; results with any other code are ignored.
     */
    private static final int REQUEST_CODE = 0x0C1D;

    /**
     * A single slot: a second request before the answer replaces the first callback, which is then
     * never called.
     */
    private static PermissionCallback pending;

    public static boolean needRequest(Activity activity) {
        // Runtime permissions exist from API 23 (M) on; below that, permissions are granted at
        // install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, PermissionCallback callback) {
        pending = callback;
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    /** Tells the user why the permission is needed, then asks again. */
    public static void requestWithTip(final Activity activity, String tip, final String permission,
                                      final PermissionCallback callback) {
        DialogUtil.showTip(activity, tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission(activity, permission, callback);
            }
        }, "确定");
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        // Cleared before the callback runs, so a callback that asks again stores its new callback
        // without it being wiped.
        PermissionCallback callback = pending;
        pending = null;
        // Only the first result is read, since each request asks for one permission; an empty
        // array, which the system returns when a request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
