// Stands in for the Google Mobile Ads SDK (served only by a registry these machines cannot reach): the callback of a full-screen ad.
package callbacks;

import com.google.android.gms.ads.AdError;

public abstract class FullScreenAdCallback {
    public void onAdDismissedFullScreenContent() {
        onAdDismissed();
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
        onAdFailedToShow(error);
    }

    public void onAdFailedToShow(AdError error) {
        onAdFailed(error);
    }

    public void onAdDismissed() {
    }

    public void onAdFailed(AdError error) {
    }
}
