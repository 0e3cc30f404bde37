/*
 * Handles a pick from one search-option choice list. It closes the list, writes the picked label
 * into the option row, redraws that row and stores the matching enum value in the shared
 * MainActivity.searchOptions. selectedIndex is both the row position in the adapter and the
 * selector of which of the five enum arrays applies.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import android.content.DialogInterface;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchColor;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchLicense;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchSize;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchTime;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchType;

public class SearchOptionClickListener implements DialogInterface.OnClickListener {
    /**
     * Labels shown in the choice list. Index for index they must line up with the enum array
     * chosen by selectedIndex.
     */
    public final CharSequence[] items;
    public final int selectedIndex;
    public final SearchSetting.SearchOptionViewHolder settingsView;
    public final SearchSetting.SearchOption optionHolder;
    public final SearchType[] types;
    public final SearchColor[] colors;
    public final SearchSize[] sizes;
    public final SearchTime[] times;
    public final SearchLicense[] licenses;

    public SearchOptionClickListener(SearchSetting.SearchOptionViewHolder settingsView, SearchSetting.SearchOption optionHolder, CharSequence[] items, int selectedIndex, SearchType[] types, SearchColor[] colors, SearchSize[] sizes, SearchTime[] times, SearchLicense[] licenses) {
        this.settingsView = settingsView;
        this.optionHolder = optionHolder;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.types = types;
        this.colors = colors;
        this.sizes = sizes;
        this.times = times;
        this.licenses = licenses;
    }

    /**
     * index is the tapped item. For example, with selectedIndex 1 and index 2, the row text
     * becomes items[2] and searchColor becomes colors[2]. The chosen array needs at least as many
     * entries as items, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int index) {
        dialogInterface.dismiss();
        //update option value then notify adapter about the change
        optionHolder.value = items[index].toString();
        // Only the one changed row is rebound, not the whole list.
        settingsView.searchSetting.optionsRecyclerView.getAdapter().notifyItemChanged(selectedIndex);
        //notify searchOptions of the change
        switch (selectedIndex) {
            case 0:
                MainActivity.searchOptions.searchType = types[index];
                break;
            case 1:
                MainActivity.searchOptions.searchColor = colors[index];
                break;
            case 2:
                MainActivity.searchOptions.searchSize = sizes[index];
                break;
            case 3:
                MainActivity.searchOptions.searchTime = times[index];
                break;
            case 4:
                MainActivity.searchOptions.searchLicense = licenses[index];
                // A selectedIndex outside 0 to 4 updates the row text but no search setting.
                break;
        }
    }
}
