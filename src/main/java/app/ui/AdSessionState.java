/*
 * Keeps a shared instance with a process-wide "shown" flag and offers a static check for a
 * connected network.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdSessionState {
  public static AdSessionState INSTANCE = new AdSessionState();

  public boolean shown = false;

  /**
   * True when there is an active, connected network.
   */
  public static boolean checkConnectivity(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when no network is active, which makes this return false.
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    return netInfo != null && netInfo.isConnected();
  }
}
