package ads.loader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the ad flags and unit ids that SplashActivity stores in APP_PREF_KEY.
 */
public class AdPreferences {

    public boolean canLoadAds(Context context) {
        return !prefs(context).getBoolean("NO_ADS", false);
    }

    public boolean isAdxEnabled(Context context) {
        return prefs(context).getBoolean("IS_ADX", false);
    }

    /**
     * The id stored under key (the bundled defaultId when none is stored) when ads may load, ADX is
     * on and flag is true; otherwise "ABC", which means no ad is loaded.
     */
    String unitId(Context context, String flag, String key, int defaultId) {
        SharedPreferences prefs = prefs(context);
        if (canLoadAds(context) && isAdxEnabled(context) && prefs.getBoolean(flag, false)) {
            return prefs.getString(key, context.getResources().getString(defaultId));
        }
        return "ABC";
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("APP_PREF_KEY", Context.MODE_PRIVATE);
    }
}
