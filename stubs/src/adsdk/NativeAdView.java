// Stands in for the Google Mobile Ads SDK (served only by a registry these machines cannot reach): a native ad view.
package adsdk;

import android.content.Context;

public class NativeAdView extends AdView {
    public NativeAdView(Context context) {
        super(context);
    }
}
