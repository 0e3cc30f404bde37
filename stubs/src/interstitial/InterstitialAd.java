// Stands in for the Google Mobile Ads SDK (served only by a registry these machines cannot reach): a full-screen ad. Without network, a
// load always answers with an ad, and show() delivers the dismissal to the callback set at that time.
package interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adsdk.AdLoadRequest;
import callbacks.FullScreenAdCallback;

public class InterstitialAd {
    private FullScreenAdCallback callback;

    public static void load(Context context, String adUnitId, AdLoadRequest request, LoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenCallback(FullScreenAdCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    public interface LoadCallback {
        void onAdLoaded(InterstitialAd ad);
    }
}
