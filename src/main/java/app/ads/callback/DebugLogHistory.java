package app.ads.callback;

import android.util.Log;

/**
 * Writes one debug log line with the given tag and message.
 */
public class DebugLogHistory {
    public DebugLogHistory(String tag, String message) {
        Log.d(tag, message);
    }
}
