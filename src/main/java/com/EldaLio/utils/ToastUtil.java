/*
 * Shows a short toast from any thread by posting it to the main looper, and does nothing when the
 * context is null.
 */
package com.EldaLio.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    /** Shows the message on the main thread, whichever thread calls. */
    public static void show(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        // Toasts need a thread with a looper, so posting to the main looper also covers calls from
        // background threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
