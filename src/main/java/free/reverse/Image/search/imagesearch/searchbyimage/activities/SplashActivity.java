/*
 * Shows the splash screen and fetches an ad configuration by HTTP POST. It stores the reply in
 * shared preferences, starts loading the splash and interstitial ads, and after a delay opens
 * either the start screen or the policy screen. loadAdConfig drives the flow: with no network it
 * shows a retry dialog, on a failed request an exit dialog, and on a reply it parses twelve fields
 * and then posts navigateRunnable. navigateRunnable reads the POLICY flag from the same
 * preferences. One MessageDialog is reused for every error, each time with new texts, buttons and
 * listener.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

import ads.loader.AdPreferences;
import ads.loader.InterstitialAdManager;
import ads.loader.SplashAdManager;
import app.ads.callback.DebugLogHistory;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {
    /**
     * Built with the application context and this activity. Its static isAdLoaded flag decides
     * whether a splash ad is shown when navigating.
     */
    public SplashAdManager appOpenAds;
    public SharedPreferences prefs;
    /**
     * Created on the main thread in onCreate, so the delayed navigation also runs on the main
     * thread.
     */
    public Handler handler;
    /**
     * The single dialog that every error path fills in and shows. Its buttons stay hidden until a
     * path makes them visible.
     */
    public MessageDialog dialog;
    public Runnable navigateRunnable;
    public SharedPreferences.Editor prefsEditor;
    public AdPreferences adConfig;
    public InterstitialAdManager interstitialAds;
    /**
     * The ad managers, prefs, handler and runnable are all set up before loadAdConfig is called
     * last, because its callbacks use prefsEditor, handler and navigateRunnable.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        dialog = new MessageDialog(this);

        adConfig = new AdPreferences();
        interstitialAds = new InterstitialAdManager();
        // Initialised with the application context and a new AdPreferences. The unit id is read
        // here and read again after the configuration is saved.
        interstitialAds.init(getApplicationContext(), adConfig);
        interstitialAds.refreshAdUnitId();
        appOpenAds = new SplashAdManager(getApplicationContext(), this);

        // The ad flags written below are read back from prefs under this same file name.
        prefs = getSharedPreferences("APP_PREF_KEY", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        handler = new Handler();
        dialog = new MessageDialog(this);
        // Posted only after the configuration is stored. If the network is gone when it fires, it
        // shows a toast and loads the configuration again, which offers Retry while offline.
        navigateRunnable = () -> {
            if (isNetworkAvailable()) {
                Intent mainIntent;
                // A missing POLICY key reads as false, so the policy screen opens until that flag
                // is stored as true.
                if (prefs.getBoolean("POLICY", false)) {
                    // Any exception while showing the splash ad is swallowed, so navigation still
                    // happens.
                    try {
                        if (SplashAdManager.isAdLoaded) {
                            appOpenAds.showSplashAd(getApplicationContext());
                        }
                    }
                    catch (Exception e){
                    }
                    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                    // start_activity in the task instead of stacking a new one over them.
                    mainIntent = new Intent(SplashActivity.this, start_activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    mainIntent = new Intent(SplashActivity.this, Policy_Clarification.class);
                }
                startActivity(mainIntent);
                // The splash finishes in both branches, so back does not return to it.
                finish();
            } else {
                Toast.makeText(SplashActivity.this, "No Internet Connectivity", Toast.LENGTH_SHORT).show();
                loadAdConfig();
            }
        };
        loadAdConfig();
    }


    /**
     * Uses the active NetworkInfo. No active network gives false, and a network that is still
     * connecting already counts as available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Posts the package name as PName to a host taken from the app_main_frame string resource. The
     * reply arrives asynchronously, so navigation is scheduled only from onSuccess.
     */
    public final void loadAdConfig() {
        if (isNetworkAvailable()) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("PName", "" + getPackageName());
            client.post("https://" + getResources().getString(R.string.app_main_frame) + "/Alex/Jordan_PC/Image_Jordan.php", params, new AsyncHttpResponseHandler() {
                // Expects at least twelve '%'-separated fields in a fixed order, each value being
                // the text after its first ':'. For example, the field NO_ADS:true gives "true"
                // and stores true. A field with no ':' has indexOf -1, so the whole field is
                // parsed. Boolean.parseBoolean gives false for anything other than "true" in any
                // letter case. A reply with fewer than twelve fields throws
                // ArrayIndexOutOfBoundsException, which reaches the catch below instead of
                // navigating.
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

                    try {
                        String body = new String(responseBytes);
                        String[] fields = body.split("%");
                        // An empty field stores false rather than keeping the value from an
                        // earlier run.
                        if (fields[0].length() > 0){
                            prefsEditor.putBoolean("NO_ADS", Boolean.parseBoolean(fields[0].substring(fields[0].indexOf(':') + 1).trim()));
                        }
                        else {
                            prefsEditor.putBoolean("NO_ADS", false);
                        }
                        if (fields[1].length() > 0){
                            prefsEditor.putBoolean("IS_ADX", Boolean.parseBoolean(fields[1].substring(fields[1].indexOf(':') + 1).trim()));
                        }
                        else {
                            prefsEditor.putBoolean("IS_ADX", false);
                        }
                        if (fields[2].length() > 0){
                            prefsEditor.putBoolean("IS_SPLASH", Boolean.parseBoolean(fields[2].substring(fields[2].indexOf(':') + 1).trim()));
                        }
                        else {
                            prefsEditor.putBoolean("IS_SPLASH", false);
                        }
                        if (fields[3].length() > 0){
                            prefsEditor.putBoolean("IS_APP_OPEN", Boolean.parseBoolean(fields[3].substring(fields[3].indexOf(':') + 1).trim()));
                        }
                        else {
                            prefsEditor.putBoolean("IS_APP_OPEN", false);
                        }
                        if (fields[4].length() > 0){
                            prefsEditor.putBoolean("IS_BANNER", Boolean.parseBoolean(fields[4].substring(fields[4].indexOf(':') + 1).trim()));
                        }
                        else {
                            prefsEditor.putBoolean("IS_BANNER", false);
                        }
                        if (fields[5].length() > 0){
                            prefsEditor.putBoolean("IS_NATIVE", Boolean.parseBoolean(fields[5].substring(fields[5].indexOf(':') + 1).trim()));
                        }
                        else {
                            prefsEditor.putBoolean("IS_NATIVE", false);
                        }
                        if (fields[6].length() > 0){
                            prefsEditor.putBoolean("IS_INTERSTITIAL", Boolean.parseBoolean(fields[6].substring(fields[6].indexOf(':') + 1).trim()));
                        }
                        else {
                            prefsEditor.putBoolean("IS_INTERSTITIAL", false);
                        }

                        // The four ad unit ids are stored untrimmed, unlike the flags. An empty
                        // field falls back to the matching built-in string resource.
                        if (fields[7].length() > 0){
                            prefsEditor.putString("ADX_BANNER", fields[7].substring(fields[7].indexOf(':') + 1));
                        }
                        else {
                            prefsEditor.putString("ADX_BANNER", getResources().getString(R.string.ADMOB_BANNER));
                        }

                        if (fields[8].length() > 0){
                            prefsEditor.putString("ADX_INTERSTITIAL", fields[8].substring(fields[8].indexOf(':') + 1));
                        }
                        else {
                            prefsEditor.putString("ADX_INTERSTITIAL", getResources().getString(R.string.ADMOB_INTERSTITIAL));
                        }
                        if (fields[9].length() > 0){
                            prefsEditor.putString("ADX_NATIVE", fields[9].substring(fields[9].indexOf(':') + 1));
                        }
                        else {
                            prefsEditor.putString("ADX_NATIVE", getResources().getString(R.string.ADMOB_NATIVE));
                        }
                        if (fields[10].length() > 0){
                            prefsEditor.putString("ADX_OPEN", fields[10].substring(fields[10].indexOf(':') + 1));
                        }
                        else {
                            prefsEditor.putString("ADX_OPEN", getResources().getString(R.string.ADMOB_OPEN));
                        }
                        if (fields[11].length() > 0){
                            prefsEditor.putBoolean("IS_CREATE", Boolean.parseBoolean(fields[11].substring(fields[11].indexOf(':') + 1).trim()));
                        }
                        else {
                            prefsEditor.putBoolean("IS_CREATE", false);
                        }
                        // After these calls the reads from prefs just below already see the new
                        // values.
                        prefsEditor.apply();
                        prefsEditor.commit();
                        // The splash ad loads only when this reply set IS_SPLASH to true and the
                        // refreshed id is not "ABC".
                        if (prefs.getBoolean("IS_SPLASH", false)){
                            appOpenAds.refreshSplashAdUnitId();
                            new DebugLogHistory("Splash Ads ID", appOpenAds.splashAdUnitId);
                            if (!appOpenAds.splashAdUnitId.equals("ABC")){
                                appOpenAds.loadSplashAd(SplashActivity.this, getApplicationContext());
                            }
                        }

                        // The interstitial id is read again now that the new ids are stored. No
                        // load starts while it equals "ABC".
                        interstitialAds.refreshAdUnitId();
                        if (!InterstitialAdManager.adUnitId.equals("ABC")) {
                            interstitialAds.loadAd(getApplicationContext());
                        }
                        // navigateRunnable runs 4000 ms later, whether or not the ads have
                        // finished loading.
                        int delay = 4000;
                        handler.postDelayed(navigateRunnable, delay);
                    } catch (Exception e) {
                        // Any exception in parsing or ad loading lands here. Navigation is never
                        // posted, so the screen stays on this dialog.
                        dialog.titleView.setText("Sorry!! Something Went Wrong");
                        dialog.messageView.setText("Image Search Application Fail to Load/Crash. Please Restart or Reinstall App and try Again or You may contact Developer for further Help By Email, Subject Error Code: ID:SP-HTTP-DATA-501");
                        dialog.confirmButton.setText("Support");
                        dialog.confirmButton.setVisibility(View.VISIBLE);
                        dialog.cancelButton.setText("Exit");
                        dialog.cancelButton.setVisibility(View.VISIBLE);
                        // Confirm, labelled Support, dismisses and calls finishAffinity. Cancel,
                        // labelled Exit, opens the app's store page.
                        dialog.listener = new MessageDialog.ButtonListener() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                                finishAffinity();
                            }

                            // If the store intent throws ActivityNotFoundException, the same
                            // intent is tried once more. An exception from that second try reaches
                            // the outer catch, which dismisses the dialog and closes the app.
                            @Override
                            public void onCancel() {
                                try {
                                    Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                    }
                                } catch (Exception ignore){
                                    dialog.dismiss();
                                    finishAffinity();
                                }

                            }
                        };
                        dialog.show();

                    }
                }
                // Runs on a non-success status or a network error. Only the cancel button is made
                // visible here, and it closes the app; the confirm handler does nothing.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable failure) {
                    dialog.titleView.setText("Sorry!! Something Went Wrong");
                    dialog.messageView.setText("The Application Image Search Image Downloader Require Active Internet connection(Cellular Data/Wi-Fi) to Provide Service, Please make sure your device connected to internet and restart App");
                    dialog.cancelButton.setText("Retry");
                    dialog.cancelButton.setVisibility(View.VISIBLE);
                    dialog.listener = new MessageDialog.ButtonListener() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                            finishAffinity();
                        }
                    };
                    dialog.show();
                }
            });
        } else {
            // With no network no request is sent, and the flow waits on this dialog.
            dialog.titleView.setText("Attention! No Active Internet Connection");
            dialog.messageView.setText("The Application Image Search Image Downloader Require Active Internet connection(Cellular Data/Wi-Fi) to Provide Service, Please make sure your device connected to internet than Retry");
            dialog.confirmButton.setText("Exit");
            dialog.confirmButton.setVisibility(View.VISIBLE);
            dialog.cancelButton.setText("Retry");
            dialog.cancelButton.setVisibility(View.VISIBLE);
            dialog.listener = new MessageDialog.ButtonListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    finishAffinity();
                }

                // Retry checks the network again. While still offline the tap does nothing and the
                // dialog stays up. Once online it dismisses and reruns loadAdConfig, which can
                // show this same dialog again.
                @Override
                public void onCancel() {
                    if (isNetworkAvailable()) {
                        dialog.dismiss();
                        loadAdConfig();
                    }
                }
            };
            dialog.show();
        }

    }
    /**
     * Also clears the keep-screen-on flag, as onStop does.
     */
    @Override
    public void onDestroy() {
        // A splash left before the delay ends opens no next screen.
        handler.removeCallbacks(navigateRunnable);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();

    }

}
