package utils;

import android.util.Log;

/**
 * Debug logging through android.util.Log.
 */
public class L {

    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}
