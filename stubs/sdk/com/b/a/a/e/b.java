// Stand-in for the tracker SDK's event class (outside code, not rebuilt): it reports nothing
// anywhere; each event is written to the log under the tag "Tracker".
package com.b.a.a.e;

import android.util.Log;

public class b {

    /** A login, by its method. */
    public static void a(String method, boolean success) {
        Log.i("Tracker", "login " + method + " " + success);
    }

    /** A registration, by its method. */
    public static void b(String method, boolean success) {
        Log.i("Tracker", "register " + method + " " + success);
    }
}
