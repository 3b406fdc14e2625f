// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), a crash-report service that no registry
// serves. Plain: what the app logs or reports goes to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "reported", throwable);
    }
}
