package app.ui;

import android.content.Intent;

import androidx.annotation.NonNull;

import callbacks.FullScreenAdCallback;

import ads.loader.InterstitialAdManager;

import com.google.android.gms.ads.AdError;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.ImageDetailActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.MainActivity;

/**
 * Opens the detail screen for pos only after the interstitial is dismissed.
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

        MainActivity mainActivity1= mainActivity;

        mainActivity1.adHelper.loadAd(mainActivity1.getApplicationContext());
        mainActivity.startActivityForResult(new Intent(mainActivity, ImageDetailActivity.class).putExtra("searchOption", MainActivity.searchOptions).putExtra("currentPos", pos), 901);
        }
    /**
     * Only clears the flag; the detail screen is not opened from here.
     */
    @Override
        public void onAdFailed(@NonNull AdError error) {

            InterstitialAdManager.isLoaded = false;


        }
    }
