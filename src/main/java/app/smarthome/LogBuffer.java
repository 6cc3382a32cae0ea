/*
 * Keeps recent log messages in memory, each prefixed with the time of day, and also sends every
 * raw message to the Android log. toString renders the buffer as text for display.
 */
package app.smarthome;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * In-memory log that toString lists newest first. The oldest entry is dropped so that the size
 * stays at most maxEntries.
 */
public class LogBuffer {
    public List<String> lines = new StringList();
    public long maxEntries = 500L;

    public void add(String entry){
        try {
            // Exactly one entry is removed before each add, so the size stays within maxEntries
            // only if the list is never filled past it by other code.
            if (lines.size() >= maxEntries){
                lines.remove(0);
            }
            // Timestamp is hours, minutes and seconds with no date; for example "pump on" at
            // 14:05:09 is stored as "14:05:09: pump on".
            lines.add(new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()) + ": " +
                    entry);

        }catch (Exception e){
            Log.d("MY_LOG", "Error log: " + e.getMessage());
        }
        // Runs even if buffering failed, and logs the entry without the timestamp prefix.
        Log.d("MY_LOG", entry);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            // The pre-decrement visits indices size-1 down to 0; with three lines the order is 2,
            // 1, 0.
            for (int index = lines.size(); --index >= 0;) {
                sb.append(lines.get(index) + "\n");
            }
        } catch (Exception ex) {
            Log.d("MY_LOG", "Error log: " + ex.getMessage());
        }
        return sb.toString();
    }
}
