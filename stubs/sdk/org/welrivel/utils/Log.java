/*
 * Stand-in for the VoIP SDK's Log (not available): android.util.Log, with debug messages written
 * only for a debuggable application.
 */
package org.welrivel.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Log {

    private static boolean sDebug = true;

    public static void init(Context context) {
        sDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
