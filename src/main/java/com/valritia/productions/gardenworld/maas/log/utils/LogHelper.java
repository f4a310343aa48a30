/*
 * Wraps Android's Log so info, debug, error and warning output happens only while the static
 * enableDefaultLog switch is on; otherwise each call returns -1 without logging anything.
 */
package com.valritia.productions.gardenworld.maas.log.utils;

import android.util.Log;

public class LogHelper {

    private static final int RETURN_NOLOG = -1;
    public static boolean enableDefaultLog = false;

    public static int i(String tag, String msg) {
        // A null message becomes the empty string, so Log never receives a null msg.
        msg = msg == null ? "" : msg;
        return enableDefaultLog ? Log.i(tag, msg) : RETURN_NOLOG;
    }

    public static int d(String tag, String msg) {
        msg = msg == null ? "" : msg;
        return enableDefaultLog ? Log.d(tag, msg) : RETURN_NOLOG;
    }

    public static int e(String tag, String msg) {
        msg = msg == null ? "" : msg;
        return enableDefaultLog ? Log.e(tag, msg) : RETURN_NOLOG;
    }

    public static int w(String tag, String msg) {
        msg = msg == null ? "" : msg;
        return enableDefaultLog ? Log.w(tag, msg) : RETURN_NOLOG;
    }
}
