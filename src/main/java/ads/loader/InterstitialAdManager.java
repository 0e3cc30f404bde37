package ads.loader;

import android.content.Context;

import adsdk.AdLoadRequest;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

import interstitial.InterstitialAd;

/**
 * Holds the one interstitial the screens share. isLoaded is set when a load answers; the screens
 * clear it once the ad has been shown.
 */
public class InterstitialAdManager {
    public static InterstitialAd interstitialAd;
    public static boolean isLoaded;
    public static String adUnitId;
    public Context context;
    public AdPreferences preferences;

    public void init(Context context, AdPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public void refreshAdUnitId() {
        adUnitId = preferences.unitId(context, "IS_INTERSTITIAL", "ADX_INTERSTITIAL", R.string.ADMOB_INTERSTITIAL);
    }

    public void loadAd(Context context) {
        InterstitialAd.load(context, adUnitId, new AdLoadRequest(new AdLoadRequest.Builder()), ad -> {
            interstitialAd = ad;
            isLoaded = true;
        });
    }
}
