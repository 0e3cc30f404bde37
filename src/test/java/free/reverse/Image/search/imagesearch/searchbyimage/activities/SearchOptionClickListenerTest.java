/*
 * Drives SearchSetting's option list. For each of its five rows, a SearchOptionClickListener
 * receives the pick at position 2 from a three-item list, and the code checks that the dialog
 * closes and that the row's option value and visible text become "c". It also checks that the
 * static MainActivity.searchOptions ends up holding one choice per row. That static is replaced
 * first so earlier runs cannot affect the result.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.Jobs.launch;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchColor;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchLicense;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchSize;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchTime;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchType;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.SearchOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchOptionClickListenerTest {
    @Test
    public void aPickSetsTheOptionOfItsRow() {
        MainActivity.searchOptions = new SearchOptions();
        SearchSetting settings = launch(SearchSetting.class);
        CharSequence[] items = {"a", "b", "c"};
        for (int row = 0; row < 5; row++) {
            // A RecyclerView binds holders only for laid-out rows, so each row is scrolled into
            // view and the main looper idled before its holder is looked up.
            settings.optionsRecyclerView.scrollToPosition(row);
            shadowOf(Looper.getMainLooper()).idle();
            SearchSetting.SearchOption option = settings.searchOptions.get(row);
            SearchSetting.SearchOptionViewHolder holder = (SearchSetting.SearchOptionViewHolder)
                    settings.optionsRecyclerView.findViewHolderForAdapterPosition(row);
            // Any showing dialog serves here; the listener must dismiss whatever dialog it is
            // given.
            AlertDialog dialog = new AlertDialog.Builder(settings).show();
            new SearchOptionClickListener(holder, option, items, row, SearchType.values(), SearchColor.values(),
                    SearchSize.values(), SearchTime.values(), SearchLicense.values()).onClick(dialog, 2);
            assertFalse(dialog.isShowing());
            assertEquals("c", option.value);
            // The row text is refreshed through the adapter on the looper, so the looper is idled
            // again before the holder is fetched anew.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("c", ((SearchSetting.SearchOptionViewHolder) settings.optionsRecyclerView
                    .findViewHolderForAdapterPosition(row)).valueView.getText().toString());
        }
        // After all five rows, each enum field of the shared options reflects the pick made on its
        // row.
        SearchOptions chosen = MainActivity.searchOptions;
        assertEquals(SearchType.PHOTO, chosen.searchType);
        assertEquals(SearchColor.BLACK_AND_WHITE, chosen.searchColor);
        assertEquals(SearchSize.MEDIUM, chosen.searchSize);
        assertEquals(SearchTime.PAST_WEEK, chosen.searchTime);
        assertEquals(SearchLicense.LABELED_FOR_REUSE, chosen.searchLicense);
    }
}
