/*
 * Builds a NativeAdView for a given unit id and moves it into a screen's container once the ad
 * loads. refreshNativeAdUnitId works out the id from AdPreferences, giving "ABC" when native ads
 * are off. loadNativeAd takes its id as an argument and does not read nativeAdUnitId.
 */
package ads.loader;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import adsdk.AdListener;
import adsdk.AdLoadRequest;
import adsdk.NativeAdView;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

/**
 * Loads a native ad into a screen's container.
 */
public class NativeAdLoader {
    public final Context context;
    public final AdPreferences preferences = new AdPreferences();
    public String nativeAdUnitId;

    public NativeAdLoader(Context context, Activity activity) {
        this.context = context;
    }

    public void refreshNativeAdUnitId() {
        // Needs IS_NATIVE to be set. When no ADX_NATIVE id is stored, it uses the bundled
        // ADMOB_NATIVE string.
        nativeAdUnitId = preferences.unitId(context, "IS_NATIVE", "ADX_NATIVE", R.string.ADMOB_NATIVE);
    }

    /**
     * The loaded ad replaces whatever the container held.
     */
    public void loadNativeAd(Activity activity, FrameLayout container, String unitId) {
        NativeAdView adView = new NativeAdView(activity);
        adView.setAdUnitId(unitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Clearing the container first leaves a single ad in it, even when loadNativeAd
                // runs more than once.
                container.removeAllViews();
                container.addView(adView);
            }
        });
        adView.load(new AdLoadRequest(new AdLoadRequest.Builder()));
    }
}
