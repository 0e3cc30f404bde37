/*
 * Tests the search-history screen under Robolectric. It stores three queries, checks that the list
 * shows them newest first with a Delete row under each, deletes one entry from both storage and
 * the list, then taps another entry to run that query again in MainActivity.
 */
package jobs;

import static org.junit.Assert.*;
import static support.Jobs.*;

import androidx.recyclerview.widget.RecyclerView;

import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.SearchOptions;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.HistoryActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import utils.SearchHistory;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * MainActivity.searchOptions is static, so each test gets a fresh SearchOptions instead of
     * whatever an earlier test left there.
     */
    @Before
    public void reset() {
        MainActivity.searchOptions = new SearchOptions();
    }

    @Test
    public void theStoredQueriesCanBeDeletedOrSearchedAgain() {
        SearchHistory stored = new SearchHistory(app());
        stored.save(new ArrayList<>(List.of("animal", "flower", "ocean")));
        HistoryActivity history = launch(HistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.downloadImageRecyclerView);
        // The stored order animal, flower, ocean is expected back reversed, with each query's text
        // followed by its Delete label.
        assertEquals(List.of("ocean", "Delete", "flower", "Delete", "animal", "Delete"), texts(list));
        // After the reversal, position 1 is flower, so deleting it should leave animal and ocean
        // in storage and on screen.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deleteHistory).performClick();
        run(100);
        assertEquals(List.of("animal", "ocean"), stored.load(0));
        assertEquals(List.of("ocean", "Delete", "animal", "Delete"), texts(list));
        // Position 1 is now animal, so tapping that row should open MainActivity with animal as
        // the query and 30 results.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        MainActivity main = follow(history, MainActivity.class);
        waitFor("results", 10000, () -> main.images.size() == 30);
        assertEquals("animal", main.searchView.getQuery().toString());
    }
}
