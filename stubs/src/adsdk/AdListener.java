// Stands in for the Google Mobile Ads SDK (not served by any registry): the listener of an ad view.
package adsdk;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
