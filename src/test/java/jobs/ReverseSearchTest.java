/*
 * Robolectric tests for the reverse image search flow. They cover picking an image through a
 * chooser, paged results and the provider rows they create, a failed search and its retry, a
 * restarted search, the settings screen that narrows searches, the detail screen's download and
 * share, the download service's failure path, and bitmap resizing. Several collaborators keep
 * static state, so reset cancels any live HTTP call and restores each one before a test.
 * lastRequest reads the loader's current OkHttp call so tests can check the query parameters sent.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Jobs.*;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.search.ImageSearchTask;
import app.search2.ImageSearchLoader;
import bus.BusProvider;
import cache.ResultCache;
import controller.SearchController;
import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.HistoryActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.RevImageDetailActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.Reverse_MainActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.data.Rev_SettingActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.provider.ImgDataProvider;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.services.ImageDownloadService;
import model.ImageItem;
import utils.ShareHelper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReverseSearchTest {

    /**
     * The loader, controller, bus, options and result cache keep static state; any in-flight call
     * is cancelled first so its callback cannot deliver results into the next test.
     */
    @Before
    public void reset() throws Exception {
        if (ImageSearchLoader.activeCall != null) {
            ImageSearchLoader.activeCall.cancel();
        }
        ImageSearchLoader.activeCall = null;
        ImageSearchLoader.running = false;
        ImageSearchLoader.complete = false;
        SearchController.task = null;
        // SearchController.listener is private, so it is cleared through reflection.
        Field listener = SearchController.class.getDeclaredField("listener");
        listener.setAccessible(true);
        listener.set(null, null);
        BusProvider.instance = new BusProvider();
        Reverse_MainActivity.options = new SearchOptions2();
        ResultCache.results = new ArrayList<>();
        ImageSearchTask.sharedClient = null;
    }

    /**
     * Writes a 64x48 PNG filled with one solid colour into the cache dir and returns its file Uri;
     * every reverse search here uploads this image.
     */
    private static Uri blueImage() throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(30, 80, 220));
        g.fillRect(0, 0, 64, 48);
        File file = new File(app().getCacheDir(), "blue.png");
        ImageIO.write(img, "png", file);
        return Uri.fromFile(file);
    }

    /** Taps the search card and answers the image chooser with the blue image. */
    private static void pickBlue(Reverse_MainActivity main) throws Exception {
        // The chooser is started for a result with request code 3001, and answering RESULT_OK with
        // the image Uri hands the picked file back to the activity.
        main.Search.performClick();
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3001, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(blueImage()));
    }

    /**
     * Returns the number of rows the content provider holds for the Uri; try-with-resources closes
     * the cursor.
     */
    private static int rows(Uri uri) {
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Reads the URL of the loader's latest call; the tests rely on activeCall staying set after
     * that call has finished.
     */
    private static HttpUrl lastRequest() {
        return ImageSearchLoader.activeCall.request().url();
    }

    @Test
    public void pickedImageGivesPagedResultsStoredAndOpensTheDetail() throws Exception {
        Reverse_MainActivity main = launch(Reverse_MainActivity.class);
        pickBlue(main);
        // The uploading indicator shows while the first page loads and is gone once 100 or more
        // items have arrived.
        assertEquals(View.VISIBLE, main.image_uploading.getVisibility());
        waitFor("first page", 10000, () -> main.imageAdapter.getItemCount() >= 100);
        assertEquals(View.GONE, main.image_uploading.getVisibility());
        assertEquals("blue", lastRequest().queryParameter("q"));
        // The q parameter and the simg token in tbs are what the restart test stores in
        // preferences to search without a picked image.
        assertTrue(lastRequest().queryParameter("tbs").startsWith("simg:1e50dcff"));

        // Scrolling to item 99, the last of page one, triggers the next page: start=100 and ijn=1
        // request page index 1, which holds 5 items, for 105 in all.
        main.Search_Item.scrollToPosition(99);
        waitFor("second page", 10000, () -> main.imageAdapter.getItemCount() == 105);
        assertEquals("100", lastRequest().queryParameter("start"));
        assertEquals("1", lastRequest().queryParameter("ijn"));
        // Each result also gets its own row in the provider, giving 105 rows.
        assertEquals(105, rows(ImgDataProvider.CONTENT_URI));
        // Page two came back with fewer than 100 items, so scrolling back must not send another
        // request; assertSame checks that the last HttpUrl is still the same object.
        HttpUrl last = lastRequest();
        main.Search_Item.scrollToPosition(0);
        run(300);
        assertSame("a short page ends the paging", last, lastRequest());

        // Row 2 has to be laid out before its view holder exists to be tapped.
        main.Search_Item.scrollToPosition(2);
        run(200);
        main.Search_Item.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = started(main);
        assertEquals(RevImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the tapped position, and the adapter's items are the same list
        // object as ResultCache.results.
        assertEquals(2, detail.getIntExtra("currentPos", -1));
        assertSame(main.imageAdapter.items, ResultCache.results);

        // Closing the search empties both the adapter and the shared cache.
        main.search_close.performClick();
        assertEquals(0, main.imageAdapter.getItemCount());
        assertTrue(ResultCache.results.isEmpty());

        main.settings.performClick();
        assertEquals(Rev_SettingActivity.class.getName(), started(main).getComponent().getClassName());
        main.History.performClick();
        assertEquals(HistoryActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void failedSearchShowsTheTimeoutPanelAndRetryPicksAgain() throws Exception {
        // With the host preference pointed at localhost:1 the request fails, so the timeout panel
        // should show, no items should appear and the task should no longer be running.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("host", "localhost:1").commit();
        Reverse_MainActivity main = launch(Reverse_MainActivity.class);
        pickBlue(main);
        waitFor("the timeout panel", 10000, () -> main.networkTimeout.getVisibility() == View.VISIBLE);
        assertEquals(0, main.imageAdapter.getItemCount());
        assertFalse(SearchController.task.isRunning());

        // The host override is removed before retrying, so the next search uses the default host.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().remove("host").commit();
        // Retry hides the panel and opens the chooser again with code 3001 rather than resending
        // the old request.
        main.retry__.performClick();
        assertEquals(View.GONE, main.networkTimeout.getVisibility());
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3001, chooser.requestCode);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(blueImage()));
        waitFor("results after retry", 10000, () -> main.imageAdapter.getItemCount() >= 100);
    }

    @Test
    public void aRestartedSearchReportsOnlyItsOwnPagesEvenWithoutTheSourceSite() {
        // The interceptor renames every "isu" key in the response body to "isx", so results arrive
        // without that field; the first item's cite is then expected to be null.
        ImageSearchTask.sharedClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            Response answer = chain.proceed(chain.request());
            MediaType type = answer.body().contentType();
            String body = answer.body().string().replace("\"isu\":", "\"isx\":");
            return answer.newBuilder().body(ResponseBody.create(body, type)).build();
        }).build();
        // The stored query and simg token let doSearch run without picking an image.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("search_query", "blue").putString("search_by_iamge_simg", "simg:1e50dcff").commit();
        Reverse_MainActivity main = launch(Reverse_MainActivity.class);
        // The expected inserts 0,100,100,5 match a first insert of 100 items at position 0 and a
        // second of 5 at position 100.
        List<Integer> inserted = inserts(main.imageAdapter);
        // doSearch is called twice to restart the search; only one run's two pages may reach the
        // adapter, so the count stays at 105 after extra time and no timeout panel shows.
        main.doSearch();
        main.doSearch();
        waitFor("both pages", 10000, () -> main.imageAdapter.getItemCount() == 105);
        run(500);
        assertEquals(105, main.imageAdapter.getItemCount());
        assertEquals(View.GONE, main.networkTimeout.getVisibility());
        assertEquals(List.of(0, 100, 100, 5), inserted);
        assertNull(main.imageAdapter.items.get(0).cite);
    }

    @Test
    public void chosenOptionsNarrowTheNextReverseSearch() throws Exception {
        Reverse_MainActivity main = launch(Reverse_MainActivity.class);
        main.settings.performClick();
        Rev_SettingActivity settings = follow(main, Rev_SettingActivity.class);
        // Row 0 opens the type dialog; choosing index 2 sets PHOTO in the static options and
        // updates the row's label.
        ListView list = openRow(settings, 0);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(SearchOptions2.TypeOption.PHOTO, Reverse_MainActivity.options.type);
        assertEquals("Photo", settings.items.get(0).value);

        // searchWithOption finishes with result code 101 and returns the flag plus the options as
        // a Serializable extra.
        settings.findViewById(R.id.searchWithOption).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(101, shadowOf(settings).getResultCode());
        Intent back = shadowOf(settings).getResultIntent();
        assertTrue(back.getBooleanExtra("searchWithOptionFlag", false));
        assertEquals(SearchOptions2.TypeOption.PHOTO,
                ((SearchOptions2) back.getSerializableExtra("searchOption")).type);

        pickBlue(main);
        waitFor("narrowed results", 10000, () -> main.imageAdapter.getItemCount() > 0);
        // The next search puts itp:photo before simg in tbs, and the narrowed result set has 95
        // items.
        assertTrue(lastRequest().queryParameter("tbs").startsWith("itp:photo,simg:"));
        assertEquals(95, main.imageAdapter.getItemCount());
    }

    /**
     * Scrolls the row into view so its holder exists, taps it and returns the list of the
     * AlertDialog it opens.
     */
    private static ListView openRow(Rev_SettingActivity settings, int row) {
        settings.optionList.scrollToPosition(row);
        run(100);
        settings.optionList.findViewHolderForAdapterPosition(row).itemView.performClick();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void eachSettingRowSetsItsOwnOptionAndPreselectsIt() {
        Rev_SettingActivity settings = launch(Rev_SettingActivity.class);
        // The last choice is picked in each of the eight rows, so each option below should hold
        // its last value.
        for (int row = 0; row < 8; row++) {
            ListView list = openRow(settings, row);
            int last = list.getCount() - 1;
            list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        }
        SearchOptions2 o = Reverse_MainActivity.options;
        assertEquals(SearchOptions2.TypeOption.ANIMATED, o.type);
        assertEquals(SearchOptions2.ColorOption.TRANSPARENT, o.color);
        assertEquals(SearchOptions2.SizeOption.LT_70MP, o.size);
        assertEquals(SearchOptions2.TimeOption.YEAR, o.time);
        assertEquals(SearchOptions2.LicenseOption.NoncommercialReuse, o.license);
        assertEquals(SearchOptions2.SafeSearchOption.STRICT, o.safeSearch);
        assertEquals(SearchOptions2.AspectRatioOption.PANORAMIC, o.aspectRatio);
        assertEquals(SearchOptions2.FileOption.ICO, o.file);
        // Reopening each row must check the stored choice; each dialog is dismissed so the next
        // getLatestDialog returns the new one.
        for (int row = 0; row < 8; row++) {
            ListView list = openRow(settings, row);
            assertEquals("row " + row, list.getCount() - 1, list.getCheckedItemPosition());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Row 7 shows the string resource of the chosen file option's label.
        assertEquals(settings.getString(o.file.label), ((Rev_SettingActivity.OptionViewHolder)
                settings.optionList.findViewHolderForAdapterPosition(7)).valueView.getText().toString());
    }

    @Test
    public void detailPagesTitlesAndDownloadsIntoTheDownloadFolder() throws Exception {
        Reverse_MainActivity main = launch(Reverse_MainActivity.class);
        pickBlue(main);
        waitFor("results", 10000, () -> main.imageAdapter.getItemCount() >= 100);
        run(200);
        main.Search_Item.findViewHolderForAdapterPosition(1).itemView.performClick();
        RevImageDetailActivity detail = follow(main, RevImageDetailActivity.class);
        // The pager opens at the tapped position 1.
        assertEquals(1, detail.viewPager.getCurrentItem());

        detail.viewPager.setCurrentItem(3, false);
        ImageItem item = ResultCache.results.get(3);
        // The title is width, "X", height, "-", title; for example, 800X600-Cat.
        assertEquals(item.width + "X" + item.height + "-" + item.title, detail.titleView.getText().toString());

        // Without permission, download requests permission with code 33 and adds no task row.
        detail.downloadButton.performClick();
        assertEquals(33, shadowOf(detail).getLastRequestedPermission().requestCode);
        assertEquals(0, rows(ImgDataProvider.TASK_URI));
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // Granting the permissions and replaying the callback stores the PERMISSISON flag in
        // preferences.
        detail.onRequestPermissionsResult(33, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{0, 0});
        assertTrue(prefs().getBoolean("PERMISSISON", false));

        // With permission granted, download starts ImageDownloadService with the query; the test
        // builds the service and runs onHandleIntent itself.
        detail.downloadButton.performClick();
        Intent service = shadowOf(detail.getApplication()).getNextStartedService();
        assertEquals(ImageDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("blue", service.getStringExtra(ImageDownloadService.EXTRA_QUERY));
        Robolectric.buildService(ImageDownloadService.class, service).create().get().onHandleIntent(service);

        try (Cursor c = app().getContentResolver().query(ImgDataProvider.IMAGE_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(item.imgUrl, c.getString(c.getColumnIndexOrThrow("url")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("status")));
            File saved = new File(Uri.parse(c.getString(c.getColumnIndexOrThrow("uri"))).getPath());
            assertEquals(new File(ShareHelper.getDownloadPath()), saved.getParentFile());
            byte[] png = Files.readAllBytes(saved.toPath());
            // The saved file must start with the PNG signature bytes 0x89 and 'P'.
            assertEquals((byte) 0x89, png[0]);
            assertEquals('P', png[1]);
        }
        // The task row ends with status 1 once its image is handled.
        try (Cursor c = app().getContentResolver().query(ImgDataProvider.TASK_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("status")));
        }

        // Share also starts the service and adds a second task row.
        detail.shareButton.performClick();
        assertNotNull(shadowOf(detail.getApplication()).getNextStartedService());
        assertEquals(2, rows(ImgDataProvider.TASK_URI));
    }

    @Test
    public void failedDownloadMarksTheImageRowAndStillEndsTheTask() {
        // Creates a task with one image that cannot be fetched, linked by the id taken from the
        // inserted task's Uri.
        ContentValues status = new ContentValues();
        status.put("status", 0);
        Uri task = app().getContentResolver().insert(ImgDataProvider.TASK_URI, status);
        ContentValues image = new ContentValues();
        image.put("task_id", Long.parseLong(task.getLastPathSegment()));
        image.put("url", "https://localhost/img/no-such-image.png");
        app().getContentResolver().insert(ImgDataProvider.IMAGE_URI, image);
        Intent intent = new Intent(app(), ImageDownloadService.class)
                .putExtra(ImageDownloadService.EXTRA_TASK_ID, Long.parseLong(task.getLastPathSegment()));
        Robolectric.buildService(ImageDownloadService.class, intent).create().get().onHandleIntent(intent);
        try (Cursor c = app().getContentResolver().query(ImgDataProvider.IMAGE_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // A failed fetch marks the image -1 and leaves uri null, yet the task still ends at
            // status 1.
            assertEquals(-1, c.getInt(c.getColumnIndexOrThrow("status")));
            assertNull(c.getString(c.getColumnIndexOrThrow("uri")));
        }
        try (Cursor c = app().getContentResolver().query(ImgDataProvider.TASK_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("status")));
        }
    }

    @Test
    public void resizeKeepsTheAspectWithTheLongerSideAtMax() {
        Reverse_MainActivity main = launch(Reverse_MainActivity.class);
        // For 400x300 with a maximum of 100, the longer side becomes 100 and the other becomes
        // 100*300/400 = 75.
        Bitmap wide = main.getResizedBitmapp(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 100);
        assertEquals(100, wide.getWidth());
        assertEquals(75, wide.getHeight());
        Bitmap tall = main.getResizedBitmapp(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), 100);
        assertEquals(75, tall.getWidth());
        assertEquals(100, tall.getHeight());
        // A 20x20 square grows to 100x100, so smaller images are scaled up as well.
        Bitmap square = main.getResizedBitmapp(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), 100);
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());
    }
}
