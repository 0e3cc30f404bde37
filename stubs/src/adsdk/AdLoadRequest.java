// Stands in for the Google Mobile Ads SDK (not served by any registry): an ad request (it carries nothing here).
package adsdk;

public class AdLoadRequest {
    public AdLoadRequest(Builder builder) {
    }

    public static class Builder {
    }
}
