/*
 * Runs the results-to-detail flow end to end. A search for "landscape" fills MainActivity, and
 * tapping a result relaunches its intent as ImageDetailActivity, whose DetailFragment loads
 * similar images, pages on scroll, downloads, shares and hands off to SingleImageViewActivity. The
 * helpers chain together: results() waits for the first page, tap() replays the started intent,
 * similar() presses the related-images button in the header row, and sharedFile() unwraps the
 * chooser a share produces. Before each test, the static ad flag, search options, stored images,
 * HTTP client and preferences are reset so nothing carries over.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.Jobs.*;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import ads.loader.InterstitialAdManager;
import app.search.ImageSearchTask;
import app.ui.DetailAdCallback;
import app.ui.DetailFragment;
import com.google.android.gms.ads.AdError;
import data.ImageDataStore;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.ImageData_old;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.SearchOptions;
import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.ImageDetailActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.MainActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.SingleImageViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import utils.ShareHelper;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    @Before
    public void reset() {
        // Statics outlive a single test in one JVM, so each is reset; a null sharedClient also
        // removes any interceptor installed by an earlier test.
        MainActivity.searchOptions = new SearchOptions();
        InterstitialAdManager.isLoaded = false;
        ImageDataStore.images = new ArrayList<>();
        ImageSearchTask.sharedClient = null;
        prefs().edit().clear().commit();
    }

    private static MainActivity results(String q) {
        // The search text reaches MainActivity as the SearchString extra.
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("SearchString", q));
        // Only the arrival of the first images is awaited; the short run afterwards gives the list
        // time to lay out so view holders exist.
        waitFor("results", 10000, () -> main.images.size() > 0);
        run(200);
        return main;
    }

    private static ImageDetailActivity tap(MainActivity main, int pos) {
        // Clicking the item view must start the detail screen; the started intent is checked and
        // then replayed.
        main.recyclerView.findViewHolderForAdapterPosition(pos).itemView.performClick();
        Intent sent = started(main);
        assertEquals(ImageDetailActivity.class.getName(), sent.getComponent().getClassName());
        // the host hands the new screen a parcelled copy of the intent, not the same extras
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ImageDetailActivity detail = launch(ImageDetailActivity.class, Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        run(300);
        return detail;
    }

    private static View header(DetailFragment page) {
        // Adapter position 0 is the header row that holds the detail image and its buttons.
        return page.recyclerView.findViewHolderForAdapterPosition(0).itemView;
    }

    private static DetailFragment similar(ImageDetailActivity detail) {
        DetailFragment page = detail.getCurrentFragment();
        // The related-images button starts the fetch, and the wait ends on the first similar
        // result.
        header(page).findViewById(R.id.relatedImage).performClick();
        waitFor("similar images", 10000, () -> page.imageList.size() > 0);
        run(200);
        return page;
    }

    private static File sharedFile(ShadowActivity from) {
        waitFor("the chooser", 10000, () -> from.peekNextStartedActivity() != null);
        // A share goes through a chooser that wraps ACTION_SEND, whose EXTRA_STREAM URI carries
        // the path of the file sent.
        Intent chooser = from.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void tappedResultOpensItsDetailWithSimilarImagesPagedOnScroll() {
        MainActivity main = results("landscape");
        ImageData_old tapped = main.images.get(2);
        ImageDetailActivity detail = tap(main, 2);
        // The title joins width, "X", height, "-" and the open URL of the tapped result.
        assertEquals(tapped.width + "X" + tapped.height + "-" + tapped.openUrl, detail.titleView.getText().toString());
        // The flag starts true, so the later assertion also fails if no /async/imgrc request is
        // made; a request seen off the main thread sets it to false.
        boolean[] hintOnMainThread = {true};
        ImageSearchTask.sharedClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().startsWith("/async/imgrc")) {
                hintOnMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
            }
            return chain.proceed(chain.request());
        }).build();
        DetailFragment page = similar(detail);
        assertFalse(hintOnMainThread[0]);
        assertEquals(tapped.id, page.imageData.id);
        // The similar list leaves out the tapped image and stays under 100 entries.
        assertTrue(page.imageList.size() < 100);
        assertFalse(page.imageList.stream().anyMatch(d -> d.id.equals(tapped.id)));
        // The adapter shows two rows beyond the images, one of them the header at position 0.
        assertEquals(page.imageList.size() + 2, page.recyclerView.getAdapter().getItemCount());
        ArrayList<ImageData_old> first = new ArrayList<>(page.imageList);
        // Scrolling far enough requests page 2, which is appended so that the first page stays its
        // prefix.
        page.recyclerView.scrollBy(0, 3000);
        waitFor("the next page", 10000, () -> page.page >= 2);
        assertEquals(first, page.imageList.subList(0, first.size()));
        page.recyclerView.scrollToPosition(1);
        run(100);
        // Position 1 is the first similar image because the header takes position 0, so it maps to
        // imageList index 0.
        page.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent full = started(detail);
        assertEquals(SingleImageViewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(page.imageList.get(0).id, ((ImageData_old) full.getParcelableExtra("imageDataOld")).id);
    }

    @Test
    public void downloadAsksPermissionThenSavesIntoTheDownloadFolderAndShareSendsTheImage() {
        ImageDetailActivity detail = tap(results("landscape"), 0);
        View header = header(detail.getCurrentFragment());
        File dir = new File(ShareHelper.getDownloadPath());
        header.findViewById(R.id.download).performClick();
        // A download click first requests permissions with request code 33.
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(33, asked.requestCode);
        // -1 is PackageManager.PERMISSION_DENIED; a denial stores PERMISSISON false and nothing is
        // written to the folder.
        detail.onRequestPermissionsResult(33, asked.requestedPermissions, new int[]{-1, -1});
        assertFalse(prefs().getBoolean("PERMISSISON", true));
        run(300);
        assertEquals(0, dir.list().length);
        // The permissions are granted in the shadow app as well as reported as 0, so the next
        // click passes the permission check.
        shadowOf(detail.getApplication()).grantPermissions(asked.requestedPermissions);
        detail.onRequestPermissionsResult(33, asked.requestedPermissions, new int[]{0, 0});
        header.findViewById(R.id.download).performClick();
        waitFor("the saved image", 10000, () -> "Download successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, dir.list().length);
        // Saved files are named image_<digits>.<extension> and must not be empty.
        assertTrue(dir.list()[0].matches("image_\\d+\\.\\w+") && dir.listFiles()[0].length() > 0);
        header.findViewById(R.id.share).performClick();
        File shared = sharedFile(shadowOf(detail));
        // The shared file sits in the same download folder.
        assertEquals(dir, shared.getParentFile());
        assertTrue(shared.length() > 0);

        // Drains every activity started so far, so the later null check sees only what the failing
        // share starts.
        while (started(detail) != null) {
        }
        // Points the current image at a URL that cannot be fetched, to drive both failure paths.
        detail.getCurrentFragment().adapter.currentImage.oImageUrl = "https://localhost/img/no-such-image.png";
        int toasts = ShadowToast.shownToastCount();
        header.findViewById(R.id.download).performClick();
        // Each failure shows up as one new toast beyond the saved count, the download first and
        // then the share.
        waitFor("the failed download", 10000, () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Failed to download", ShadowToast.getTextOfLatestToast());
        header.findViewById(R.id.share).performClick();
        waitFor("the failed share", 10000, () -> ShadowToast.shownToastCount() > toasts + 1);
        assertEquals("Failed to download", ShadowToast.getTextOfLatestToast());
        // A failed share starts no chooser.
        assertNull(started(detail));
        assertEquals(2, dir.list().length);
    }

    @Test
    public void anInterstitialThatFailsToShowStillOpensTheDetailAndLoadsAnother() {
        MainActivity main = results("landscape");
        // A failed ad show still opens the detail at the position given to the callback, 2, and
        // starts loading the next interstitial.
        new DetailAdCallback(main, 2).onAdFailedToShow(new AdError());
        Intent sent = started(main);
        assertEquals(ImageDetailActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(2, sent.getIntExtra("currentPos", -1));
        waitFor("the next ad", 2000, () -> InterstitialAdManager.isLoaded);
    }

    @Test
    public void resultCode901ForcesOneFetchOnTheNextScroll() {
        MainActivity main = results("landscape");
        // The first results page holds 100 images.
        assertEquals(100, main.images.size());
        ImageDetailActivity detail = tap(main, 2);
        DetailFragment page = similar(detail);
        // A one-pixel scroll does not reach the end, so without the flag no page is fetched and
        // page stays 1.
        page.recyclerView.scrollBy(0, 1);
        run(300);
        assertEquals(1, page.page);
        // Delivering 901 to the fragment makes the next scroll fetch whatever the position, and
        // nextPageState is 0 after that fetch.
        page.onActivityResult(901, 0, null);
        page.recyclerView.scrollBy(0, 1);
        waitFor("the forced fetch", 10000, () -> page.page == 2);
        assertEquals(0, page.nextPageState);

        // In the same way, a small scroll alone does not make the main list fetch.
        main.recyclerView.scrollBy(0, 1);
        run(300);
        assertEquals(100, main.images.size());
        detail.onBackPressed();
        // The result the detail sets on back is delivered to MainActivity, which sets
        // returnedFromDetail to 1.
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(1, main.returnedFromDetail);
        main.recyclerView.scrollBy(0, 1);
        // The next scroll then forces page 2 of the search and clears the flag.
        waitFor("the forced search", 10000, () -> main.images.size() > 100);
        assertEquals(0, main.returnedFromDetail);
        assertEquals(2, main.page);
    }

    @Test
    public void bigImageTapShowsItFullScreenToSetAsWallpaperAndShare() {
        ImageDetailActivity detail = tap(results("landscape"), 0);
        ImageData_old shown = detail.getCurrentFragment().imageData;
        // Tapping the big image in the header opens the full-screen view with the image's
        // oImageUrl.
        header(detail.getCurrentFragment()).findViewById(R.id.imageData).performClick();
        SingleImageViewActivity single = follow(detail, SingleImageViewActivity.class);
        assertEquals(shown.oImageUrl, single.imageUrl);
        View bar = single.findViewById(R.id.progressBar);
        // The progress bar is hidden once the bitmap has loaded.
        waitFor("the image", 10000, () -> bar.getVisibility() == View.GONE);
        Bitmap image = ((BitmapDrawable) single.photoView.getDrawable()).getBitmap();
        // The background_ button sets the shown bitmap as the system wallpaper, and one pixel of
        // each is compared.
        single.findViewById(R.id.background_).performClick();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(single)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(image.getPixel(5, 5), wallpaper.getPixel(5, 5));
        single.findViewById(R.id.share).performClick();
        File shared = sharedFile(shadowOf(single));
        // Sharing from this screen writes image_1, with the image mimetype as its extension, into
        // the download folder.
        assertEquals(new File(ShareHelper.getDownloadPath(), "image_1." + shown.getMimetype()), shared);
        assertTrue(shared.length() > 0);

        // The imageUrl extra alone is enough to load an image by URL.
        SingleImageViewActivity byUrl = launch(SingleImageViewActivity.class,
                new Intent(app(), SingleImageViewActivity.class).putExtra("imageUrl", shown.oImageUrl));
        waitFor("the image by its url", 10000, () -> byUrl.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void singleImageFromADownloadedFileSharesThatFile() throws Exception {
        // A solid-colour PNG written into the download folder lets the decoded pixel be checked
        // against a known value.
        File file = new File(ShareHelper.getDownloadPath(), "saved.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SingleImageViewActivity single = launch(SingleImageViewActivity.class, new Intent(app(), SingleImageViewActivity.class)
                .putExtra("FromDownloded", true).putExtra("imageUrl", file.getPath()));
        // With FromDownloded set, the file is read directly, so the progress bar is already
        // hidden.
        assertEquals(View.GONE, single.findViewById(R.id.progressBar).getVisibility());
        waitFor("the image", 10000, () -> ((BitmapDrawable) single.photoView.getDrawable()).getBitmap().getPixel(5, 5) == 0xff336699);
        single.findViewById(R.id.share).performClick();
        // Sharing sends the original file rather than a new copy.
        assertEquals(file, sharedFile(shadowOf(single)));
    }
}
