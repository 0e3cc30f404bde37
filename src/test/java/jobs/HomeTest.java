/*
 * Robolectric tests for the home screen start_activity and the screens it leads to. They check
 * each home button's target activity or intent, the interstitial that delays the search menu, the
 * exit dialog that opens on the second back press and holds a native ad, the offline alert, the
 * search menu's two entries, and the bundled privacy policy. Ad state is static and settings live
 * in preferences, so reset and nativeAds prepare both before each launch.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.Jobs.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.*;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.Reverse_MainActivity;

import java.io.InputStream;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ads.loader.InterstitialAdManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The store path is shared by the rate and share checks: the rate link uses the market scheme
     * with only the part from "details" on, and the share text ends with the https form.
     */
    private static final String STORE = "play.google.com/store/apps/details?id=free.reverse.Image.search.imagesearch.searchbyimage";

    /**
     * InterstitialAdManager keeps its loaded flag and ad in static fields, so they are cleared
     * here and a loaded ad from one test cannot carry over to the next.
     */
    @Before
    public void reset() {
        InterstitialAdManager.isLoaded = false;
        InterstitialAdManager.interstitialAd = null;
    }

    /**
     * Sets the preference flags and ad unit that the native-ad tests need before launch; commit
     * writes them at once, so the values are in place when the activity starts.
     */
    private static void nativeAds() {
        prefs().edit().putBoolean("IS_ADX", true).putBoolean("IS_NATIVE", true).putString("ADX_NATIVE", "/n").commit();
    }

    /**
     * Returns the class name for an explicit intent, otherwise the intent's action, so one string
     * comparison covers both kinds.
     */
    private static String opened(android.app.Activity from) {
        Intent next = started(from);
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void homeButtonsOpenTheirScreensAndIntents() {
        start_activity home = launch(start_activity.class);
        new InterstitialAdManager().loadAd(app());
        // Once an interstitial is loaded, start must not open the menu right away: nothing is
        // started at first, and search_activity appears only after the ad step.
        waitFor("the interstitial", 2000, () -> InterstitialAdManager.isLoaded);
        home.startButton.performClick();
        assertNull(shadowOf(home).peekNextStartedActivity());
        waitFor("the search menu after the ad", 2000, () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(search_activity.class.getName(), opened(home));
        home.save.performClick();
        assertEquals(DownloadedImageActivity.class.getName(), opened(home));
        home.history.performClick();
        assertEquals(HistoryActivity.class.getName(), opened(home));
        home.privacy.performClick();
        assertEquals(TextPrivacyPolicyActivity.class.getName(), opened(home));
        home.rateUs.performClick();
        Intent rate = started(home);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://" + STORE.substring(STORE.indexOf("details")), rate.getDataString());
        home.shareUs.performClick();
        Intent chooser = started(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser and carried in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://" + STORE));
    }

    @Test
    public void backTwiceShowsTheExitDialogWithANativeAd() {
        nativeAds();
        start_activity home = launch(start_activity.class);
        Dialog exit = home.exitDialog;
        // A single back press must not show the exit dialog; the second one does.
        home.onBackPressed();
        assertFalse(exit.isShowing());
        home.onBackPressed();
        assertTrue(exit.isShowing());
        ViewGroup ad = exit.findViewById(R.id.native_ad_container);
        waitFor("the native ad", 2000, () -> texts(ad).contains("Ad"));
        // n11 closes the dialog and keeps the home screen open, while yess below closes it and
        // finishes the activity.
        exit.findViewById(R.id.n11).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        // After a dismissal, two more presses are needed to bring the dialog back.
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.yess).performClick();
        assertFalse(exit.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineHomeShowsAnAlertAndButtonsStayInert() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // A null active network makes the home screen treat the device as offline from launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        start_activity home = launch(start_activity.class);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("No Internet Available", shadowOf(alert).getTitle().toString());
        // While offline, neither start nor share may start anything.
        home.startButton.performClick();
        home.shareUs.performClick();
        assertNull(started(home));
        // Confirming the alert closes it and finishes the home screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the alert to close", 1000, () -> !alert.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void startOpensTheSearchMenuThenTextOrReverseSearchWithANativeAd() {
        nativeAds();
        start_activity home = launch(start_activity.class);
        home.startButton.performClick();
        search_activity menu = follow(home, search_activity.class);
        // The search menu loads a native ad into its own container as well.
        waitFor("the native ad", 2000, () -> texts(menu.nativeAdContainer).contains("Ad"));
        menu.searchImage.performClick();
        assertEquals(MainActivity.class.getName(), opened(menu));
        menu.reverseSearchImage.performClick();
        assertEquals(Reverse_MainActivity.class.getName(), opened(menu));
    }

    @Test
    public void privacyScreenShowsTheBundledPolicy() throws Exception {
        TextPrivacyPolicyActivity privacy = launch(TextPrivacyPolicyActivity.class);
        // The WebView's last loaded URL must be a bundled asset, and the asset's text is then read
        // to check that it holds the policy.
        String loaded = shadowOf((WebView) privacy.findViewById(R.id.webView1)).getLastLoadedUrl();
        String assets = "file:///android_asset/";
        assertTrue(loaded.startsWith(assets));
        try (InputStream in = privacy.getAssets().open(loaded.substring(assets.length()))) {
            assertTrue(new String(in.readAllBytes()).contains("Privacy Policy"));
        }
    }
}
