package ads.loader;

import android.app.Activity;
import android.content.Context;

import adsdk.BannerAdView;

/**
 * The banner state of one screen: its unit id ("ABC" for none) and the current banner view.
 */
public class BannerAdConfig {
    public final Context context;
    public final AdPreferences preferences = new AdPreferences();
    public String adUnitId;
    public BannerAdView adView;

    public BannerAdConfig(Context context, Activity activity) {
        this.context = context;
    }
}
