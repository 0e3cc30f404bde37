// Stands in for the Google Mobile Ads SDK (not served by any registry): a banner size in dp.
package adsdk;

public class BannerAdSize {
    public static final BannerAdSize STANDARD = new BannerAdSize(320, 50);

    public final int width;
    public final int height;

    public BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
