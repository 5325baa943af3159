/*
 * Sends debug messages to Android's Log.d. The three-argument form drops the message when silent
 * is true.
 */
package unnamed;

import android.util.Log;

public class Logger {

    public static void log(String tag, String string, boolean silent) {
        if (!silent) {
            Logger.log(tag, string);
        }
    }

    public static void log(String tag, String string) {
        Log.d(tag, string);
    }

}
