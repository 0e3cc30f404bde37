/*
 * Robolectric tests of text search in the main screen against the local search server that the
 * support helpers start. They cover paged results and the end of results, cancelling a running
 * search, the network-failure panel and its retry, and when a next page may load. They also cover
 * the search history cap, typed suggestions and a colour filter chosen on the settings screen.
 * Static search options, ad state and the shared HTTP client are reset around each test, so one
 * test's settings cannot leak into the next.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.Jobs.*;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchColor;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.SearchOptions;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.MainActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.SearchSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ads.loader.InterstitialAdManager;
import app.search.ImageSearchTask;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.SearchHistory;

@RunWith(RobolectricTestRunner.class)
public class TextSearchTest {
    @Before
    public void reset() {
        // Clears filters left by an earlier test, such as the green colour chosen in the settings
        // test.
        MainActivity.searchOptions = new SearchOptions();
        InterstitialAdManager.interstitialAd = null;
        InterstitialAdManager.isLoaded = false;
        // A null client makes the search task use its own default. The failure test swaps in a
        // client that always throws.
        ImageSearchTask.sharedClient = null;
    }

    @After
    public void dropClient() {
        // Also cleared after each test, so a failing assertion cannot leave the offline client in
        // place for later tests.
        ImageSearchTask.sharedClient = null;
    }

    private static MainActivity typed(String query) {
        MainActivity main = launch(MainActivity.class);
        // The second argument submits the query, so the search starts.
        main.searchView.setQuery(query, true);
        return main;
    }

    private static List<String> history() {
        return new SearchHistory(app()).load(0);
    }

    @Test
    public void aTypedQueryGivesPagedResultsUntilTheEndAndIsKept() {
        MainActivity main = typed("landscape");
        waitFor("page 0", 10000, () -> main.images.size() == 100);
        assertEquals(3, main.layoutManager.getSpanCount());
        // Registered only after page 0, so just the inserts of later pages are recorded as (start,
        // count) pairs.
        List<Integer> inserted = inserts(main.imageAdapter);
        main.recyclerView.scrollToPosition(60);
        waitFor("page 1", 10000, () -> main.images.size() == 117);
        // Page 1 adds 17 rows starting at 101. The adapter holds one row beyond the images (118
        // for 117), so the new images are offset by one.
        assertEquals(List.of(101, 17), inserted);
        assertEquals(118, main.recyclerView.getAdapter().getItemCount());
        main.recyclerView.scrollToPosition(110);
        // Scrolling near the last result asks for another page, and the server has none, so the
        // toast appears and the count stays 117.
        waitFor("the end", 10000, () -> "No more result found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(117, main.images.size());
        main.searchView.setQuery("landscape", true);
        // Submitting the same query again must not add a second history entry.
        assertEquals(List.of("landscape"), history());
    }

    @Test
    public void aNewQueryCancelsTheSearchStillRunning() {
        MainActivity main = typed("landscape");
        ImageSearchTask first = main.searchTask;
        main.searchView.setQuery("flower", true);
        // Submitting "flower" cancels the running "landscape" task. The extra 500 ms proves no
        // late landscape results are appended to the 22.
        assertTrue(first.isCancelled());
        waitFor("results", 10000, () -> main.images.size() == 22);
        run(500);
        assertEquals(22, main.images.size());
    }

    @Test
    public void aFailedSearchShowsThePanelAndTryAgainSearches() {
        // Every request fails with an IOException before reaching the network, so the search ends
        // in the failure panel.
        ImageSearchTask.sharedClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build();
        // The SearchString extra makes the screen search on start, with no typing needed.
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("SearchString", "flower"));
        View panel = main.findViewById(R.id.networkTimeout);
        waitFor("the panel", 10000, () -> panel.getVisibility() == View.VISIBLE);
        // Restores the default client so that the retry reaches the server.
        ImageSearchTask.sharedClient = null;
        main.findViewById(R.id.tryAgain).performClick();
        waitFor("results", 10000, () -> main.images.size() == 22);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void pagingWaitsForAScrollOffTheTopOrAReturnFromDetail() {
        MainActivity main = typed("flower");
        waitFor("page 0", 10000, () -> main.images.size() == 22);
        // With 22 results and no scroll, no further page is requested, so no end-of-results toast
        // appears.
        run(500);
        assertEquals(0, ShadowToast.shownToastCount());

        MainActivity other = typed("landscape");
        waitFor("page 0", 10000, () -> other.images.size() == 100);
        other.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = started(other);
        // Coming back from the detail screen, even cancelled, lets the next downward scroll load
        // page 1. returnedFromDetail is then reset to 0.
        shadowOf(other).receiveResult(detail, Activity.RESULT_CANCELED, null);
        other.recyclerView.scrollBy(0, 1);
        waitFor("page 1", 10000, () -> other.images.size() == 117);
        assertEquals(0, other.returnedFromDetail);
        // An upward scroll must not start loading.
        other.recyclerView.scrollBy(0, -1);
        run(300);
        assertFalse(other.loading);
    }

    @Test
    public void theHistoryKeepsTheLatestHundredWithoutRepeats() {
        ArrayList<String> stored = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            stored.add("q" + i);
        }
        // Fills the history to exactly 100 entries, q0 to q99.
        new SearchHistory(app()).save(stored);
        // q50 is already stored, so the history stays the same and in the same order.
        MainActivity main = typed("q50");
        assertEquals(stored, history());
        // A new query drops the oldest entry (q0) and is appended at the end, so the size stays
        // 100.
        main.searchView.setQuery("ocean", true);
        List<String> now = history();
        assertEquals(100, now.size());
        assertEquals("q1", now.get(0));
        assertEquals("ocean", now.get(99));
    }

    @Test
    public void suggestionsFollowTypingAndAPickSearchesIt() {
        MainActivity main = launch(MainActivity.class);
        // Types the text without submitting. Suggestions are not ready after 300 ms, and the
        // cursor is still null.
        main.searchView.setQuery("ocean blue g", false);
        run(300);
        assertNull(main.suggestionAdapter.getCursor());
        waitFor("suggestions", 10000, () -> main.suggestionAdapter.getCount() == 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Column 1 of each suggestion row holds the title text.
            titles.add(((Cursor) main.suggestionAdapter.getItem(i)).getString(1));
        }
        assertEquals(List.of("ocean blue glacier at dawn", "ocean blue galaxy wallpaper",
                "ocean blue glacier in winter", "ocean blue glacier from above"), titles);
        AutoCompleteTextView box = main.searchView.findViewById(R.id.search_src_text);
        // Picking the second suggestion puts its text in the box and searches for it. The first
        // result is the capitalised title.
        box.getOnItemClickListener().onItemClick(null, null, 1, 1);
        waitFor("results", 10000, () -> !main.images.isEmpty());
        assertEquals("Ocean blue galaxy wallpaper", main.images.get(0).title);
        assertEquals("ocean blue galaxy wallpaper", main.searchView.getQuery().toString());
    }

    @Test
    public void aColourFilterFromTheSettingsNarrowsTheResults() {
        MainActivity main = typed("landscape");
        waitFor("page 0", 10000, () -> main.images.size() == 100);
        main.findViewById(R.id.settings).performClick();
        Intent toSettings = started(main);
        SearchSetting settings = launch(SearchSetting.class, toSettings);
        // The option row at position 1 opens a single-choice dialog whose list positions follow
        // the order of the SearchColor values.
        settings.optionsRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list, SearchColor.GREEN.ordinal(), SearchColor.GREEN.ordinal());
        run(100);
        assertTrue(texts(settings.optionsRecyclerView).contains("Green"));
        settings.findViewById(R.id.searchWithOption).performClick();
        assertTrue(settings.isFinishing());
        // Hands the settings result back to the main screen, as the system would. It must search
        // again with the green filter and give 10 results.
        shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        waitFor("green results", 10000, () -> main.images.size() == 10);
    }
}
