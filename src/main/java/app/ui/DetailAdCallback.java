package app.ui;

import android.content.Intent;

import androidx.annotation.NonNull;

import callbacks.FullScreenAdCallback;

import ads.loader.InterstitialAdManager;

import com.google.android.gms.ads.AdError;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.ImageDetailActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.MainActivity;

/**
 * Opens the detail screen for pos once the interstitial is dismissed or fails to show.
 */
public  class DetailAdCallback extends FullScreenAdCallback {
        public final MainActivity mainActivity;
        public final int pos;
        public DetailAdCallback(MainActivity mainActivity, int i) {
            this.mainActivity = mainActivity;
            this.pos = i;
        }

    @Override
        public void onAdDismissed() {

        // The shown ad is spent: the flag is cleared and a new ad is requested before navigating.
        InterstitialAdManager.isLoaded = false;

        mainActivity.adHelper.loadAd(mainActivity.getApplicationContext());
        mainActivity.startActivityForResult(new Intent(mainActivity, ImageDetailActivity.class).putExtra("searchOption", MainActivity.searchOptions).putExtra("currentPos", pos), 901);
        }
    /**
     * A failed show is handled like a dismissal: the flag is cleared, a new ad is requested and the
     * detail screen opens.
     */
    @Override
        public void onAdFailed(@NonNull AdError error) {

            onAdDismissed();


        }
    }
