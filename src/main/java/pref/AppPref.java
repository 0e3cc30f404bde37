package pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences.
 */
public class AppPref {
    public SharedPreferences prefs;

    public AppPref(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
