// Stand-in for the tracker SDK's app-log class (outside code, not rebuilt): it reports nothing
// anywhere; each call is written to the log under the tag "Tracker".
package com.b.a.a.b;

import android.app.Activity;
import android.util.Log;

public class c {

    /** The user's unique id; null when the user leaves. */
    public static void a(String userUniqueId) {
        Log.i("Tracker", "user " + userUniqueId);
    }

    /** The game's activity resumed. */
    public static void a(Activity activity) {
        Log.i("Tracker", "resume " + activity.getClass().getSimpleName());
    }

    /** The game's activity paused. */
    public static void b(Activity activity) {
        Log.i("Tracker", "pause " + activity.getClass().getSimpleName());
    }
}
