/*
 * Logs the runtime's total heap size in KB, labelled with the caller's message, at debug level.
 */
package app.util;

import android.util.Log;

public class MemoryLogger {
    public static void logMemoryUsage(String msg) {
        Log.d("", String.format("Total memory '%s' = %s", msg, Runtime.getRuntime().totalMemory() / 1024 + " KB"));
    }
}
