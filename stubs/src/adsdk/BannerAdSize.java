// Stands in for the Google Mobile Ads SDK (served only by a registry these machines cannot reach): a banner size in dp.
package adsdk;

public class BannerAdSize {
    public static final BannerAdSize STANDARD = new BannerAdSize(50);

    public final int height;

    public BannerAdSize(int height) {
        this.height = height;
    }
}
