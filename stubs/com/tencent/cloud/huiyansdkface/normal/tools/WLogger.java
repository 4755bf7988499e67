// Stand-in for the SDK's logging helper, which no registry serves: it hands each line on to
// android.util.Log while logging is enabled.
package com.tencent.cloud.huiyansdkface.normal.tools;

import android.util.Log;

public final class WLogger {

    private static volatile boolean enabled = true;
    private static volatile String prefix = "";

    private WLogger() {
    }

    /** Turns logging on or off; every tag is prefixed with prefix. */
    public static void setEnable(boolean enable, String tagPrefix) {
        enabled = enable;
        prefix = tagPrefix == null ? "" : tagPrefix;
    }

    /** Names a local log file; this stand-in keeps no file, lines go only to android.util.Log. */
    public static void localLogFileName(String name) {
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(prefix + tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(prefix + tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            Log.w(prefix + tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(prefix + tag, String.valueOf(msg));
        }
    }
}
