/*
 * Opens the image detail screen for a clicked result on the main screen, sometimes after showing a
 * loaded interstitial. It publishes the adapter's items to ImageDataStore and starts
 * ImageDetailActivity with the search options and position under request code 901.
 */
package app.ui;

import android.content.Intent;

import ads.loader.InterstitialAdManager;

import data.ImageDataStore;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.ImageDetailActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.MainActivity;

import interstitial.InterstitialAd;

import listeners.ImageClickListener;

import java.util.Objects;
import java.util.Random;

public class MainNavigator implements ImageClickListener {


    public final MainActivity activity;

    public MainNavigator(MainActivity mainActivity) {
        this.activity=mainActivity;

    }

 @Override
 public final void openDetail(int pos) {

 final MainActivity mainActivity=activity;
mainActivity.returnedFromDetail=2;
     try {
         // An exception while copying the items is swallowed, so the detail screen still opens.
         ImageDataStore.images =  mainActivity.imageAdapter.items;
     } catch (Exception e) {

         e.getMessage();
     }
     // Throws NullPointerException when adConfig is null, which stops the navigation.
     Objects.requireNonNull(mainActivity.adConfig);
     // nextInt(3) yields 0, 1 or 2, so an ad is tried on about one click in three.
     int nextInt = new Random().nextInt(3) ;
                if (nextInt == 0) {


     InterstitialAd interstitialAd = InterstitialAdManager.interstitialAd;
     if (interstitialAd != null && InterstitialAdManager.isLoaded) {
         try {

             interstitialAd.show(mainActivity);
             // The callback is attached after show; DetailAdCallback opens the detail screen on
             // dismissal or failure, and a thrown exception opens it here directly.
             InterstitialAdManager.interstitialAd.setFullScreenCallback(new DetailAdCallback(mainActivity, pos));

         } catch (Exception unused) {
             mainActivity.startActivityForResult(new Intent(mainActivity, ImageDetailActivity.class).putExtra("searchOption", MainActivity.searchOptions).putExtra("currentPos", pos), 901);

         }

     }
                    else {
         mainActivity.startActivityForResult(new Intent(mainActivity, ImageDetailActivity.class).putExtra("searchOption",  MainActivity.searchOptions).putExtra("currentPos", pos), 901);

     }

     }
                else {
     mainActivity.startActivityForResult(new Intent(mainActivity, ImageDetailActivity.class).putExtra("searchOption",  MainActivity.searchOptions).putExtra("currentPos", pos), 901);


 }
}
}
