// Stands in for the Google Mobile Ads SDK (served only by a registry these machines cannot reach): its internal logger.
package adlog;

import android.util.Log;

public final class AdLog {
    private static final String TAG = "Ads";

    private AdLog() {
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
