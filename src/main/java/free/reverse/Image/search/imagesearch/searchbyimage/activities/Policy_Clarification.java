/*
 * Shows a policy screen with an optional native ad and a button that asks for the camera and
 * image-storage permissions that fit the device's API level. If every needed permission is already
 * held, the button moves on to Notice, first showing a loaded interstitial when there is one. If
 * any is missing, the button only sends the request and stays on this screen. The outcome is saved
 * as the PERMISSISON flag in the APP_PREF_KEY preferences, the same key ImageDetailActivity
 * writes. No navigation follows that result, so a further press is needed to continue.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import callbacks.FullScreenAdCallback;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

import ads.loader.InterstitialAdManager;
import ads.loader.NativeAdLoader;

public class Policy_Clarification  extends AppCompatActivity{

    public SharedPreferences.Editor editor;
    public InterstitialAdManager adManager;
    public NativeAdLoader nativeAdLoader;
    public FrameLayout adContainer;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_policy__clarification);

        SharedPreferences prefs = getSharedPreferences("APP_PREF_KEY", MODE_PRIVATE);
        // Kept in a field so that onRequestPermissionsResult writes through this same editor.
        editor = prefs.edit();

        this.adManager = new InterstitialAdManager();
        adContainer = findViewById(R.id.native_ad_container);
        nativeAdLoader = new NativeAdLoader(this, this);
        nativeAdLoader.refreshNativeAdUnitId();
        try {

            // An id equal to "ABC" hides the container instead of loading an ad, and any exception
            // during loading hides it too.
            if (!nativeAdLoader.nativeAdUnitId.equals("ABC"))
            {
                nativeAdLoader.loadNativeAd(Policy_Clarification.this, adContainer, nativeAdLoader.nativeAdUnitId);
            }
            else {
                adContainer.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }

        TextView permission= findViewById(R.id.Permission);
        permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stays false whenever a request is sent, so the ad and navigation below run only
                // when everything needed was already granted.
                boolean permission = false;
                // There are three API bands. Up to S, write storage, read storage and camera are
                // requested with code 31. From TIRAMISU on, camera and READ_MEDIA_IMAGES are
                // requested with code 33. The level between them asks for camera and read storage,
                // with code 32.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
                    // Each permission is checked on its own, and a single denial requests all
                    // three together.
                    boolean writeStorageDenied = ContextCompat.checkSelfPermission(Policy_Clarification.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED;
                    boolean readStorageDenied = ContextCompat.checkSelfPermission(Policy_Clarification.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED;
                    boolean cameraDenied = ContextCompat.checkSelfPermission(Policy_Clarification.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED;


                    if (writeStorageDenied || readStorageDenied || cameraDenied)
                    {
                        ActivityCompat.requestPermissions(Policy_Clarification.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 31);
                    }
                    else permission = true;
                }
                else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
                {
                    boolean cameraDenied = ContextCompat.checkSelfPermission(Policy_Clarification.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED;
                    boolean readMediaImagesDenied = ContextCompat.checkSelfPermission(Policy_Clarification.this, Manifest.permission.READ_MEDIA_IMAGES)
                            != PackageManager.PERMISSION_GRANTED;
                    // Either denial requests both permissions again, including any that is already
                    // granted.
                    if (readMediaImagesDenied || cameraDenied)
                    {

                        ActivityCompat.requestPermissions(Policy_Clarification.this, new String[]{android.Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 33);
                    }
                    else permission = true;
                }
                else
                {
                    boolean cameraDenied = ContextCompat.checkSelfPermission(Policy_Clarification.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
                    boolean readStorageDenied = ContextCompat.checkSelfPermission(Policy_Clarification.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

                    // Either denial requests both permissions, in the order camera then read
                    // storage.
                    if (cameraDenied || readStorageDenied)
                    {

                        ActivityCompat.requestPermissions(Policy_Clarification.this, new String[]{android.Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 32);
                    }
                    else permission = true;

                }


                if (permission)
                {

                    // Without an existing ad that is also marked loaded, Notice opens directly.
                    if (InterstitialAdManager.interstitialAd == null || !InterstitialAdManager.isLoaded)
                    {
                        startActivity(new Intent(Policy_Clarification.this, Notice.class));
                    }
                    else
                    {
                        try {
                            InterstitialAdManager.interstitialAd.show(Policy_Clarification.this);
                            InterstitialAdManager.interstitialAd.setFullScreenCallback(new FullScreenAdCallback() {

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    // A failed show clears isLoaded and goes on to Notice
                                    // without the ad.
                                    InterstitialAdManager.isLoaded = false;
                                    startActivity(new Intent(Policy_Clarification.this, Notice.class));
                                }

                                public void onAdDismissedFullScreenContent() {

                                    InterstitialAdManager.isLoaded = false;
                                    // A new interstitial is requested only after dismissal, so a
                                    // failed show does not start a reload.
                                    adManager.loadAd(getApplicationContext());
                                    startActivity(new Intent(Policy_Clarification.this, Notice.class));
                                }
                            });
                        } catch (Exception e) {
                            // If show or the callback setup throws, Notice opens at once.
                            startActivity(new Intent(Policy_Clarification.this, Notice.class));
                        }

                    }
                    // finish() runs straight after show() or startActivity, so this screen closes
                    // either way. On dismissal or a failed show the callback then starts Notice.
                    finish();
                }



            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the PERMISSISON flag is written here. Nothing is shown or started, whatever the
        // outcome.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Codes match the requests above: 31 has three results (write, read, camera), 32 has two
        // (camera, read) and 33 has two (camera, media images). Any other code returns without
        // saving.
        switch (requestCode) {

            case 31:
                // Storage read/write may be granted without the first result
                if (grantResults.length > 0
                        && ((grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                        || (grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED))) {

                    editor.putBoolean("PERMISSISON", true);

                } else {


                    editor.putBoolean("PERMISSISON", false);

                }
                break;

            case 32:


                // Both camera and read storage must be granted, and a single denial stores false.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    editor.putBoolean("PERMISSISON", true);
                }
                else {
                    editor.putBoolean("PERMISSISON", false);

                }
                break;

            case 33:


                // Both camera and READ_MEDIA_IMAGES must be granted, and a single denial stores
                // false.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    editor.putBoolean("PERMISSISON", true);
                } else {


                    editor.putBoolean("PERMISSISON", false);

                }
                break;
            default:
                return;
        }

        // Saves the value chosen by whichever case ran. apply is asynchronous, and commit blocks
        // until the write finishes.
        editor.apply();
        editor.commit();
    }
}
