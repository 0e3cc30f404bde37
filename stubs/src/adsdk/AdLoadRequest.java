// Stands in for the Google Mobile Ads SDK (served only by a registry these machines cannot reach): an ad request (it carries nothing here).
package adsdk;

public class AdLoadRequest {
    public AdLoadRequest(Builder builder) {
    }

    public static class Builder {
    }
}
