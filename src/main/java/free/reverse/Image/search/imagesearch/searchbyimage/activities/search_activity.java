/*
 * Home screen with two image buttons. One opens MainActivity and the other opens
 * Reverse_MainActivity, each after showing an interstitial if one is ready. It also loads a native
 * ad into a container at start. Interstitial state is static in InterstitialAdManager (isLoaded
 * and interstitialAd), so an ad loaded on an earlier screen can be shown here. Each dismissal
 * clears the flag and requests a new ad for the next tap.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import callbacks.FullScreenAdCallback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;

import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.Reverse_MainActivity;

import ads.loader.InterstitialAdManager;
import ads.loader.NativeAdLoader;

public class search_activity extends AppCompatActivity {
    public ImageView searchImage,reverseSearchImage;
    /**
     * Used here only to request the next interstitial after one closes.
     */
    public InterstitialAdManager interstitialAds;
    public NativeAdLoader nativeAds;
    public FrameLayout nativeAdContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchImage=(ImageView) findViewById(R.id.search_image);
        reverseSearchImage=(ImageView) findViewById(R.id.reverse_search_image);

        interstitialAds = new InterstitialAdManager();
        nativeAdContainer = (FrameLayout) findViewById(R.id.native_ad_container);
        // Takes this activity as both of its arguments. refreshNativeAdUnitId reads the current id
        // before the check below.
        nativeAds = new NativeAdLoader(this, this);
        nativeAds.refreshNativeAdUnitId();
        // The native ad loads only when the id is not "ABC". In that case, or if loading throws,
        // the container is hidden.
        try {
            if (!nativeAds.nativeAdUnitId.equals("ABC")){
                nativeAds.loadNativeAd(this, nativeAdContainer, nativeAds.nativeAdUnitId);
            }
            else {
                nativeAdContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            nativeAdContainer.setVisibility(View.GONE);
        }
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show the loaded interstitial first, then open the next screen once it is dismissed.
                if (InterstitialAdManager.isLoaded && InterstitialAdManager.interstitialAd != null) {
                    try {
                        // The callback is set right after show. The next screen opens from
                        // onAdDismissed, not here, so navigation waits for the ad to close.
                        InterstitialAdManager.interstitialAd.show(search_activity.this);
                        InterstitialAdManager.interstitialAd.setFullScreenCallback(new FullScreenAdCallback() {
                            @Override
                            public void onAdDismissed() {

                                // With isLoaded false, later taps go straight to the next screen
                                // until a new ad is marked loaded.
                                InterstitialAdManager.isLoaded = false;
                                interstitialAds.loadAd(getApplicationContext());
                                startActivity(new Intent(search_activity.this, MainActivity.class));
                            }

                            @Override
                            public void onAdFailedToShow(@NonNull AdError adError) {
                                // A failed show goes on as a dismissal: the flag is cleared, a new
                                // ad is requested and the next screen opens.
                                onAdDismissed();
                            }

                        });
                    }
                    catch (Exception e){
                        // If show or setting the callback throws, the next screen opens at once.
                        startActivity(new Intent(search_activity.this, MainActivity.class));
                    }
                }
                else {
                    // No ready ad, so the next screen opens without waiting.
                    startActivity(new Intent(search_activity.this, MainActivity.class));
                }
            }
        });
        // Same flow as searchImage, but the target is Reverse_MainActivity.
        reverseSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show the loaded interstitial first, then open the next screen once it is dismissed.
                if (InterstitialAdManager.isLoaded && InterstitialAdManager.interstitialAd != null) {
                    try {
                        InterstitialAdManager.interstitialAd.show(search_activity.this);
                        InterstitialAdManager.interstitialAd.setFullScreenCallback(new FullScreenAdCallback() {
                            @Override
                            public void onAdDismissed() {

                                InterstitialAdManager.isLoaded = false;
                                interstitialAds.loadAd(getApplicationContext());
                                startActivity(new Intent(search_activity.this, Reverse_MainActivity.class));
                            }

                            @Override
                            public void onAdFailedToShow(@NonNull AdError adError) {
                                // As with the other button, a failed show is handled as a
                                // dismissal.
                                onAdDismissed();
                            }

                        });
                    }
                    catch (Exception e){
                        startActivity(new Intent(search_activity.this, Reverse_MainActivity.class));
                    }
                }
                else {
                    startActivity(new Intent(search_activity.this, Reverse_MainActivity.class));
                }
            }
        });
    }

    /**
     * Finishes this screen, then super.onBackPressed runs the default back handling as well.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
