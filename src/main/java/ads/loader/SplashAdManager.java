/*
 * Loads an interstitial for the splash unit id and shows it on the activity given to the
 * constructor. The loaded ad and isAdLoaded are static, so they outlive this instance.
 * showSplashAd needs an earlier load to have set splashAd. The dismiss callback resets both
 * fields, so the next load starts from nothing.
 */
package ads.loader;

import android.app.Activity;
import android.content.Context;

import adsdk.AdLoadRequest;

import callbacks.FullScreenAdCallback;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

import interstitial.InterstitialAd;

/**
 * Loads the full-screen ad shown when the splash screen moves on. isAdLoaded is set when a load
 * answers and cleared once the ad is dismissed.
 */
public class SplashAdManager {
    public static boolean isAdLoaded;
    public static InterstitialAd splashAd;
    public final Context context;
    public final Activity activity;
    public final AdPreferences preferences = new AdPreferences();
    public String splashAdUnitId;

    public SplashAdManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void refreshSplashAdUnitId() {
        // Needs IS_SPLASH to be set. The stored id is read from ADX_OPEN, and ADMOB_OPEN is the
        // fallback.
        splashAdUnitId = preferences.unitId(context, "IS_SPLASH", "ADX_OPEN", R.string.ADMOB_OPEN);
    }

    public void loadSplashAd(Activity activity, Context context) {
        // Both static fields are set together in the load callback, so isAdLoaded is true only
        // while splashAd holds an ad.
        InterstitialAd.load(context, splashAdUnitId, new AdLoadRequest(new AdLoadRequest.Builder()), ad -> {
            splashAd = ad;
            isAdLoaded = true;
        });
    }

    public void showSplashAd(Context context) {
        splashAd.setFullScreenCallback(new FullScreenAdCallback() {
            @Override
            public void onAdDismissed() {
                // Both fields are cleared together, keeping the rule that isAdLoaded true means
                // splashAd is usable.
                isAdLoaded = false;
                splashAd = null;
            }
        });
        // The ad shows on the activity given to the constructor, not on the context argument.
        splashAd.show(activity);
    }
}
