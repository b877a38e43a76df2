package app.log;

import android.util.Log;

/**
 * The one debug logger of the library: every message goes to logcat under the given tag.
 */
public abstract class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
