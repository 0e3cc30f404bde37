// Stands in for the Google Mobile Ads SDK (not served by any registry): a native ad view.
package adsdk;

import android.content.Context;

public class NativeAdView extends AdView {
    public NativeAdView(Context context) {
        super(context);
    }
}
