/*
 * Covers the first-run screens. SplashActivity stores an ad configuration into preferences or
 * shows an error dialog, then opens Policy_Clarification or start_activity; Policy_Clarification
 * requests permissions and may show an interstitial before Notice, and Notice stores acceptance
 * and opens start_activity. table() points the stub.adconfig system property at a temporary file
 * with one section per package, and clearTable() removes the property after each test. dialog()
 * waits for a showing dialog and checks its texts, answer() plays the system's part in a
 * permission request, and the static ad flags are reset before every test.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.Jobs.*;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import callbacks.FullScreenAdCallback;
import com.google.android.gms.ads.AdError;
import interstitial.InterstitialAd;

import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ads.loader.*;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Section header that table() files use for this app's entries.
     */
    private static final String PKG = "free.reverse.Image.search.imagesearch.searchbyimage";

    @Before
    public void reset() {
        InterstitialAdManager.isLoaded = false;
        InterstitialAdManager.interstitialAd = null;
        SplashAdManager.isAdLoaded = false;
    }

    @After
    public void clearTable() {
        System.clearProperty("stub.adconfig");
    }

    private static void table(String... lines) throws Exception {
        // deleteOnExit keeps temporary files from piling up; the system property, not the file, is
        // cleared after each test.
        File f = File.createTempFile("adconfig", ".txt");
        f.deleteOnExit();
        Files.write(f.toPath(), String.join("\n", lines).getBytes());
        System.setProperty("stub.adconfig", f.getPath());
    }

    private static Dialog dialog(String... shown) {
        // The wait message uses the first expected text; all of the given texts must appear among
        // the dialog's views.
        waitFor("dialog " + shown[0], 10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).containsAll(List.of(shown)));
        return d;
    }

    @Test
    public void splashStoresTheConfigurationThenOpensThePolicyScreen() {
        SplashActivity splash = launch(SplashActivity.class);
        assertTrue(texts(splash.getWindow().getDecorView()).contains("Image Search"));
        // IS_CREATE is awaited as the marker that the configuration has been stored; with no table
        // set, 12 entries are stored.
        waitFor("the configuration", 10000, () -> prefs().contains("IS_CREATE"));
        assertEquals(12, prefs().getAll().size());
        assertEquals("/0000/standin/banner", prefs().getString("ADX_BANNER", null));
        // The interstitial starts loading during the splash, and after about four seconds the
        // splash finishes and opens the policy screen with its Permission button visible.
        waitFor("the interstitial load", 2000, () -> InterstitialAdManager.isLoaded);
        run(4100);
        Policy_Clarification policy = follow(splash, Policy_Clarification.class);
        assertTrue(splash.isFinishing());
        assertEquals(View.VISIBLE, policy.findViewById(R.id.Permission).getVisibility());
    }

    @Test
    public void emptyFieldsFallBackAndAcceptedPolicyOpensStart() throws Exception {
        // Only TRUE or true count as true: "yes" stores false, and keys absent from the table,
        // such as IS_SPLASH and IS_INTERSTITIAL, store false too; absent ad unit ids fall back to
        // string resources, while given ones are kept.
        table("[" + PKG + "]", "NO_ADS = false", "IS_ADX = TRUE", "IS_BANNER = yes", "IS_NATIVE = true",
                "ADX_INTERSTITIAL = /i", "ADX_NATIVE = /n", "IS_CREATE = true");
        // An accepted policy skips the policy screen, so the splash goes straight to
        // start_activity.
        prefs().edit().putBoolean("POLICY", true).commit();
        SplashActivity splash = launch(SplashActivity.class);
        waitFor("the configuration", 10000, () -> prefs().contains("IS_CREATE"));
        assertTrue(prefs().getBoolean("IS_ADX", false));
        assertFalse(prefs().getBoolean("IS_SPLASH", true));
        assertFalse(prefs().getBoolean("IS_BANNER", true));
        assertFalse(prefs().getBoolean("IS_INTERSTITIAL", true));
        assertTrue(prefs().getBoolean("IS_CREATE", false));
        assertEquals(splash.getString(R.string.ADMOB_BANNER), prefs().getString("ADX_BANNER", null));
        assertEquals(splash.getString(R.string.ADMOB_OPEN), prefs().getString("ADX_OPEN", null));
        assertEquals("/n", prefs().getString("ADX_NATIVE", null));
        run(4100);
        // IS_INTERSTITIAL is stored false, and no interstitial has loaded by the time the splash
        // moves on.
        assertFalse(InterstitialAdManager.isLoaded);
        assertEquals(start_activity.class.getName(), started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aShortBodyShowsTheSupportDialog() throws Exception {
        // A table with only three fields leads to the support dialog.
        table("[" + PKG + "]", "NO_ADS = false", "IS_ADX = true", "IS_SPLASH = true");
        SplashActivity splash = launch(SplashActivity.class);
        Dialog d = dialog("Sorry!! Something Went Wrong", "Support", "Exit");
        // txtCancel is "Support" in this dialog and opens a store page ending in id=PKG.
        d.findViewById(R.id.txtCancel).performClick();
        Intent store = started(splash);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + PKG));
        // txtConfirm is "Exit": it dismisses the dialog and finishes the splash, and nothing is
        // started afterwards.
        d.findViewById(R.id.txtConfirm).performClick();
        assertFalse(d.isShowing());
        assertTrue(splash.isFinishing());
        run(4100);
        assertNull(started(splash));
    }

    @Test
    public void anHttpFailureShowsRetryThatClosesTheApp() throws Exception {
        // With no section for this package, no configuration is stored and a dialog with only
        // Retry shows.
        table("[other.package]", "NO_ADS = false");
        SplashActivity splash = launch(SplashActivity.class);
        Dialog d = dialog("Sorry!! Something Went Wrong", "Retry");
        assertFalse(prefs().contains("IS_CREATE"));
        assertEquals(View.GONE, d.findViewById(R.id.txtConfirm).getVisibility());
        // The dialog ignores back, so the user must press Retry, which here closes the app.
        d.onBackPressed();
        assertTrue(d.isShowing());
        d.findViewById(R.id.txtCancel).performClick();
        assertFalse(d.isShowing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineShowsRetryThatLoadsOnceOnline() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app treat itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = launch(SplashActivity.class);
        Dialog d = dialog("Attention! No Active Internet Connection", "Exit", "Retry");
        // Retry while still offline keeps the dialog up; once online, Retry dismisses it and the
        // configuration loads.
        d.findViewById(R.id.txtCancel).performClick();
        run(300);
        assertTrue(d.isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);
        d.findViewById(R.id.txtCancel).performClick();
        assertFalse(d.isShowing());
        waitFor("the configuration", 10000, () -> prefs().contains("IS_CREATE"));
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity again = launch(SplashActivity.class);
        // When offline again, the Exit button finishes the new splash.
        dialog("Exit").findViewById(R.id.txtConfirm).performClick();
        assertTrue(again.isFinishing());
    }

    private static String[] answer(Activity a, int... results) {
        // Under Robolectric, requestPermissions starts an intent with this action, and the names
        // and results travel in REQUEST_PERMISSIONS_ extras.
        Intent ask = started(a);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        String extra = "android.content.pm.extra.REQUEST_PERMISSIONS_";
        String[] names = ask.getStringArrayExtra(extra + "NAMES");
        for (int i = 0; i < names.length; i++) {
            // 0 grants and any other result denies in the shadow app, so later permission checks
            // agree with the reported results.
            if (results[i] == 0) shadowOf(a.getApplication()).grantPermissions(names[i]);
            else shadowOf(a.getApplication()).denyPermissions(names[i]);
        }
        // Delivering the intent back as an activity result reaches the activity's
        // onRequestPermissionsResult.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(extra + "NAMES", names).putExtra(extra + "RESULTS", results));
        return names;
    }

    @Test
    public void policyAsksTheSdkPermissionsThenOpensNoticeAfterTheInterstitial() {
        Policy_Clarification policy = launch(Policy_Clarification.class);
        policy.findViewById(R.id.Permission).performClick();
        // The request uses code 33 with the camera and media-images permissions, and granting both
        // stores PERMISSISON true.
        assertEquals(33, shadowOf(policy).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, answer(policy, 0, 0));
        assertTrue(prefs().getBoolean("PERMISSISON", false));
        new InterstitialAdManager().loadAd(app());
        waitFor("the interstitial", 2000, () -> InterstitialAdManager.isLoaded);
        // With permission held and an interstitial loaded, a second click finishes the policy
        // screen but starts Notice only after the ad flow, not at once.
        policy.findViewById(R.id.Permission).performClick();
        assertTrue(policy.isFinishing());
        assertNull(shadowOf(policy).peekNextStartedActivity());
        waitFor("Notice after the ad", 2000, () -> shadowOf(policy).peekNextStartedActivity() != null);
        follow(policy, Notice.class);
    }

    /** An ad whose show fails, reported after show() returns as the ads SDK does. */
    private static class FailingAd extends InterstitialAd {
        /**
         * Kept so that show() can report the failure to whichever callback the caller installed.
         */
        FullScreenAdCallback callback;

        @Override
        public void setFullScreenCallback(FullScreenAdCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(new AdError()));
        }
    }

    @Test
    public void anInterstitialThatFailsToShowStillOpensNotice() {
        // Permissions are granted up front so the click goes straight to the ad.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        Policy_Clarification policy = launch(Policy_Clarification.class);
        InterstitialAdManager.interstitialAd = new FailingAd();
        InterstitialAdManager.isLoaded = true;
        policy.findViewById(R.id.Permission).performClick();
        waitFor("Notice without the ad", 2000, () -> shadowOf(policy).peekNextStartedActivity() != null);
        follow(policy, Notice.class);
        // The failed show clears isLoaded as well as opening Notice.
        assertFalse(InterstitialAdManager.isLoaded);
    }

    @Test
    public void onApi32PolicyAsksForReadStorageWithTheCamera() {
        // SDK_INT is a static field patched by reflection to report API 32; the finally block sets
        // it to 35 even if an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            Policy_Clarification policy = launch(Policy_Clarification.class);
            policy.findViewById(R.id.Permission).performClick();
            // At API 32 the request code is 32 and storage read takes the place of media images; a
            // denied storage result stores false.
            assertEquals(32, shadowOf(policy).getLastRequestedPermission().requestCode);
            assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, answer(policy, 0, -1));
            assertFalse(prefs().getBoolean("PERMISSISON", true));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    private static Boolean stored(Policy_Clarification p, int code, int... results) {
        // Clears the flag first, so a null return shows that the handler stored nothing; the names
        // array holds only nulls and is sized to match the results.
        prefs().edit().remove("PERMISSISON").commit();
        p.onRequestPermissionsResult(code, new String[results.length], results);
        return prefs().contains("PERMISSISON") ? prefs().getBoolean("PERMISSISON", false) : null;
    }

    @Test
    public void permissionResultsAreRecordedPerRequestCode() {
        Policy_Clarification p = launch(Policy_Clarification.class);
        // Under code 31 the first result is ignored and the next two must both be 0; an empty
        // array stores false.
        assertEquals(true, stored(p, 31, -1, 0, 0));
        assertEquals(true, stored(p, 31, 0, 0, 0));
        assertEquals(false, stored(p, 31, 0, -1, 0));
        assertEquals(false, stored(p, 31, 0, 0, -1));
        assertEquals(false, stored(p, 31));
        // Under codes 32 and 33 every given result must be 0; any -1 or an empty array stores
        // false.
        assertEquals(true, stored(p, 32, 0, 0));
        assertEquals(false, stored(p, 32, 0, -1));
        assertEquals(false, stored(p, 32, -1));
        assertEquals(false, stored(p, 32));
        assertEquals(true, stored(p, 33, 0, 0));
        assertEquals(false, stored(p, 33, 0, -1));
        assertEquals(false, stored(p, 33));
        // An unknown request code leaves the flag untouched.
        assertNull(stored(p, 7, 0));

        p.findViewById(R.id.Permission).performClick();
        // A real request denied on its first permission stores false.
        answer(p, -1, 0);
        assertFalse(prefs().getBoolean("PERMISSISON", true));
        p.findViewById(R.id.Permission).performClick();
        // Denying only the second permission still starts nothing and leaves the policy screen
        // open.
        answer(p, 0, -1);
        assertNull(started(p));
        assertFalse(p.isFinishing());
    }

    @Test
    public void noticeAcceptStoresThePolicyAndOpensStart() {
        Notice notice = launch(Notice.class);
        // Accepting stores POLICY true, opens start_activity with FLAG_ACTIVITY_CLEAR_TOP and
        // finishes Notice.
        notice.findViewById(R.id.Permission).performClick();
        assertTrue(prefs().getBoolean("POLICY", false));
        Intent next = started(notice);
        assertEquals(start_activity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(notice.isFinishing());
    }
}
