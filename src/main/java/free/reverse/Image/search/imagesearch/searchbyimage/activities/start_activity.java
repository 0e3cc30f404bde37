/*
 * Runs the home screen. It builds an exit dialog that can hold a native ad, then checks the
 * network once at creation. Only when a connection is found does it wire the six image buttons to
 * their screens, a store page and a share sheet. The start button reads the interstitial ad and
 * its loaded flag, both static in InterstitialAdManager and shared beyond this screen. It opens
 * search_activity after the ad closes or fails, or at once when no ad is ready. Back presses are
 * counted so the exit dialog appears on every second press.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import callbacks.FullScreenAdCallback;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

import ads.loader.InterstitialAdManager;
import ads.loader.NativeAdLoader;

import app.ui.StartDismissListener;
import app.ui.StartExitListener;
import app.ui.StartSheetCloseListener;

import interstitial.InterstitialAd;

public class start_activity extends AppCompatActivity {

    public ImageView startButton, save, history, privacy, rateUs, shareUs;
    public String shareBody = "";
    /**
     * Set once in onCreate from the active network. It stays false if the lookup throws, which
     * shows the offline alert and leaves every image button without a listener.
     */
    public boolean connected = false;
    /**
     * Back presses since the exit dialog was last shown; onBackPressed keeps it at 0 or 1.
     */
    public int counter = 0;
    /**
     * Built at the start of onCreate so onBackPressed can show it later; its no and yes rows get
     * StartSheetCloseListener and StartExitListener.
     */
    public Dialog exitDialog;
    /**
     * Used only to start loading the next interstitial after one is dismissed; the ad itself and
     * its loaded flag are static fields of InterstitialAdManager, not state of this instance.
     */
    public InterstitialAdManager interstitialManager;
    public NativeAdLoader adManager;
    public FrameLayout adContainer;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        interstitialManager = new InterstitialAdManager();
        exitDialog = new Dialog(this);
        exitDialog.setContentView(R.layout.back_exit_dialog);
        // Looked up in the dialog's layout, not the activity's, so the native ad is placed inside
        // the exit dialog.
        adContainer = exitDialog.findViewById(R.id.native_ad_container);
        adManager = new NativeAdLoader(this, this);
        adManager.refreshNativeAdUnitId();

        // The native ad loads only when the refreshed unit id is not "ABC". A null id throws
        // inside the try, and that or any load failure is swallowed so the rest of the screen is
        // still built.
        try {
            if (!adManager.nativeAdUnitId.equals("ABC")) {
                adManager.loadNativeAd(this, adContainer, adManager.nativeAdUnitId);
            }
        } catch (Exception ignored) {}

        // Both rows live in back_exit_dialog, so they must be found through the dialog; a missing
        // id would give null and throw on setOnClickListener.
        LinearLayout no = this.exitDialog.findViewById(R.id.n11);
        LinearLayout yes = this.exitDialog.findViewById(R.id.yess);
        no.setOnClickListener(new StartSheetCloseListener(this));
        yes.setOnClickListener(new StartExitListener(this));

        this.startButton = findViewById(R.id.start);
        this.save = findViewById(R.id.save);
        this.history = findViewById(R.id.history);
        this.privacy = findViewById(R.id.privacy);
        this.rateUs = findViewById(R.id.rateup);
        this.shareUs = findViewById(R.id.shareus);

        Context context = getApplicationContext();
        // If the service lookup or the network query throws, the exception is only logged and
        // connected keeps its default false.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            connected = (netInfo != null && netInfo.isAvailable() && netInfo.isConnected());
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }

        if (!connected) {
            // Offline branch: the alert cannot be cancelled and its only button runs
            // StartDismissListener; no button listeners are set here, so taps on the image buttons
            // do nothing.
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
            alert.setTitle("No Internet Available").
                    setMessage("Please Check Your Internet Connection! ").
                    setPositiveButton(android.R.string.yes, new StartDismissListener(this)).
                    setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
        } else {
            // shareBody is filled only here, so it stays empty when offline; the share button
            // appends it to its message.
            shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
            this.startButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    InterstitialAd interstitialAd = InterstitialAdManager.interstitialAd;

                    // Both the static ad and its loaded flag must be set. Otherwise search_activity
                    // opens directly.
                    if (interstitialAd != null && InterstitialAdManager.isLoaded) {
                        try {
                            // The callback is set before show(), so no event of the ad is missed.
                            InterstitialAdManager.interstitialAd.setFullScreenCallback(new FullScreenAdCallback() {
                                @Override
                                public void onAdDismissed() {
                                    // The flag is cleared so a later tap does not try the
                                    // dismissed ad again; a fresh load is then started with the
                                    // application context before search_activity opens.
                                    InterstitialAdManager.isLoaded = false;
                                    interstitialManager.loadAd(start_activity.this.getApplicationContext());
                                    Intent i = new Intent(start_activity.this, search_activity.class);
                                    start_activity.this.startActivity(i);
                                }

                                @Override
                                public void onAdFailedToShow(@NonNull AdError adError) {
                                    // With the flag cleared, search_activity opens without the
                                    // ad, as every later tap does.
                                    InterstitialAdManager.isLoaded = false;
                                    start_activity.this.startActivity(new Intent(start_activity.this, search_activity.class));
                                }
                            });
                            interstitialAd.show(start_activity.this);
                        } catch (Exception e1) {
                            // If showing the ad or setting its callback throws, the tap still
                            // opens search_activity.
                            Intent i = new Intent(start_activity.this, search_activity.class);
                            start_activity.this.startActivity(i);
                        }
                    } else {
                        Intent i = new Intent(start_activity.this, search_activity.class);
                        start_activity.this.startActivity(i);
                    }
                }


            });

            this.save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    start_activity.this.startActivity(new Intent(start_activity.this, DownloadedImageActivity.class));
                }
            });

            this.history.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    start_activity.this.startActivity(new Intent(start_activity.this, HistoryActivity.class));
                }
            });


            this.privacy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    start_activity.this.startActivity(new Intent(start_activity.this, TextPrivacyPolicyActivity.class));
                }
            });



            this.rateUs.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The store app first; the web page only when no app takes that link.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        start_activity.this.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        start_activity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });

            this.shareUs.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // The feature list plus the store link in shareBody becomes EXTRA_TEXT,
                        // and the chooser lets the user pick the receiving app. Any exception here
                        // is only logged with an empty tag, so a failed share leaves the screen
                        // unchanged.
                        String shareMessage = "Image Search - Image Download\n\n" + "\u2022 Search History, Search images through past history and clear all histories.\n" + "\u2022 Search Filters (Content Type, Color, Size, usage and Time)\n" + "\u2022 You can view Downloaded Images and delete, share too.\n" + "\u2022 Share downloaded images with other apps (any social media).\n\n";
                        shareMessage = shareMessage + shareBody;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Image Search - Image Download\n");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        start_activity.this.startActivity(Intent.createChooser(shareIntent, "Share via"));
                    } catch (Exception e) {
                        Log.d("", e.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The exit dialog is shown on the second back press
        if (this.counter >= 1) {
            // Trace: press 1 moves counter from 0 to 1 and shows nothing; press 2 resets it to 0
            // and shows the dialog, so the next dialog again needs two presses.
            // super.onBackPressed is never called, so back alone does not finish this activity.
            this.counter = 0;
            try {
                if (this.exitDialog != null) {
                    this.exitDialog.show();
                }
            } catch (Exception e) {
            }

        } else {
            this.counter++;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
