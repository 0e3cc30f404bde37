package ads.loader;

import android.widget.FrameLayout;

import adsdk.AdListener;

/**
 * Puts the loaded banner of config into container, replacing what it held.
 */
public class BannerAdListener extends AdListener {
    public final BannerAdConfig config;
    public final FrameLayout container;

    public BannerAdListener(BannerAdConfig config, FrameLayout container) {
        this.config = config;
        this.container = container;
    }

    @Override
    public void onAdLoaded() {
        container.removeAllViews();
        container.addView(config.adView);
    }
}
