/*
 * Shows a notice screen with an optional native ad and one button that saves acceptance as the
 * POLICY flag in the APP_PREF_KEY preferences, then moves on to start_activity. When an
 * interstitial is loaded it is shown first and navigation waits in its callback. Otherwise, or if
 * showing throws, start_activity opens at once. Each path opens start_activity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import callbacks.FullScreenAdCallback;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

import ads.loader.InterstitialAdManager;
import ads.loader.NativeAdLoader;

public class Notice extends AppCompatActivity {
    public InterstitialAdManager adManager;
    public NativeAdLoader nativeAdLoader;
    public FrameLayout adContainer;
    public SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        this.adManager = new InterstitialAdManager();
        adContainer = findViewById(R.id.native_ad_container);
        nativeAdLoader = new NativeAdLoader(this, this);
        // The unit id is refreshed before it is read below.
        nativeAdLoader.refreshNativeAdUnitId();
        try {

            // An id equal to "ABC" hides the container instead of loading an ad, and any exception
            // during loading hides it too.
            if (!nativeAdLoader.nativeAdUnitId.equals("ABC"))
            {
                nativeAdLoader.loadNativeAd(Notice.this, adContainer, nativeAdLoader.nativeAdUnitId);
            }
            else {
                adContainer.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
        SharedPreferences prefs = getSharedPreferences("APP_PREF_KEY", MODE_PRIVATE);
        editor = prefs.edit();
        TextView permission= findViewById(R.id.Permission);

        permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is saved before any ad or navigation, so acceptance is stored even when
                // the ad fails or throws.
                editor.putBoolean("POLICY", true);
                editor.apply();
                editor.commit();

                // Reads static state shared by all InterstitialAdManager users. The ad must exist
                // and isLoaded must be true for it to be shown.
                if (InterstitialAdManager.interstitialAd != null && InterstitialAdManager.isLoaded)
                {
                    try
                    {
                        InterstitialAdManager.interstitialAd.show(Notice.this);
                        InterstitialAdManager.interstitialAd.setFullScreenCallback(new FullScreenAdCallback() {

                            // Navigation waits for the ad to be dismissed or to fail to show.
                            // isLoaded is cleared on both, so the same ad is not shown twice. A new
                            // ad is requested only after dismissal.
                            public void onAdDismissedFullScreenContent() {
                                InterstitialAdManager.isLoaded = false;
                                adManager.loadAd(getApplicationContext());
                                startActivity(new Intent(Notice.this, start_activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            }

                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                InterstitialAdManager.isLoaded = false;
                                startActivity(new Intent(Notice.this, start_activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        // If show or the callback setup throws, start_activity opens at once
                        // without waiting for the ad.
                        startActivity(new Intent(Notice.this, start_activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                }
                else {
                    startActivity(new Intent(Notice.this, start_activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    finish();
                }



            }
        });


    }
}
