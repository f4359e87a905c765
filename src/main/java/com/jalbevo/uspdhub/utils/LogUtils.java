package com.jalbevo.uspdhub.utils;

import android.util.Log;

/**
 * Log wrappers that stay quiet unless Config.SHOW_LOG is on. A null tag or message is logged as
 * the text "null", since android.util.Log rejects a null message.
 */
public class LogUtils {

    public static void LOGV(String tag, String message) {
        // The flag is checked at call time, but the caller still builds the message string even
        // when logging is off.
        if (Config.SHOW_LOG) {
            Log.v(String.valueOf(tag), String.valueOf(message));
        }
    }

    public static void LOGE(String tag, String message) {
        if (Config.SHOW_LOG) {
            Log.e(String.valueOf(tag), String.valueOf(message));
        }
    }

    public static void LOGI(String tag, String message) {
        if (Config.SHOW_LOG) {
            Log.i(String.valueOf(tag), String.valueOf(message));
        }
    }

    public static void LOGD(String tag, String message) {
        if (Config.SHOW_LOG) {
            Log.d(String.valueOf(tag), String.valueOf(message));
        }
    }
}
