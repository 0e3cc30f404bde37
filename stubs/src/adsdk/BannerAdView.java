// Stands in for the Google Mobile Ads SDK (served only by a registry these machines cannot reach): a banner view.
package adsdk;

import android.content.Context;

import com.google.android.gms.internal.ads.e7;

public class BannerAdView extends AdView {
    public final Controller controller = new Controller();

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdSize(BannerAdSize size) {
        setMinimumHeight(Math.round(size.height * getResources().getDisplayMetrics().density));
    }

    public static class Controller {
        /** The remote ad behind the view; there is none without the SDK. */
        public e7 remoteAd;
    }
}
