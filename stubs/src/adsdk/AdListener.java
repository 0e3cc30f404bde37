// Stands in for the Google Mobile Ads SDK (served only by a registry these machines cannot reach): the listener of an ad view.
package adsdk;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
