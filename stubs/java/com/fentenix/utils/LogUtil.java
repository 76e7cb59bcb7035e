// Stand-in for the FenteNix SDK's LogUtil: writes to android.util.Log.
package com.fentenix.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "FenteNix";

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
