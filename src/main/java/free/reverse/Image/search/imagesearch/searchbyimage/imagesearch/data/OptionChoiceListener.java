/*
 * Applies a pick from a single-choice dialog to one search setting. It closes the dialog, writes
 * the picked label onto the row's SettingItem and redraws that row. It then stores the matching
 * option constant in the shared Reverse_MainActivity.options. The row position selects which
 * option array is read, and the dialog's which index is used in both the label array and that
 * option array, so the two must list their entries in the same order. Rev_SettingActivity fills
 * only the array for the tapped row and passes the rest in empty.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.data;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.Reverse_MainActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.AspectRatioOption;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.ColorOption;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.FileOption;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.LicenseOption;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.SafeSearchOption;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.SizeOption;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.TimeOption;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.TypeOption;

/**
 * Captures everything known when the dialog opens, so a later click can be applied without looking
 * the row up again.
 */
public class OptionChoiceListener implements DialogInterface.OnClickListener {

    /**
     * Reached through holder.activity to get at the settings list whose row must be redrawn.
     */
    public final Rev_SettingActivity.OptionViewHolder holder;
    public final Rev_SettingActivity.SettingItem item;
    /**
     * Labels shown in the dialog, index-aligned with the option array chosen by position.
     */
    public final CharSequence[] choices;
    /**
     * Row index, expected 0 to 7; it picks both the row to redraw and the setting to change.
     */
    public final int position;

    public final SearchOptions2.TypeOption typeOptions[];
    public final SearchOptions2.ColorOption colorOptions[];
    public final SearchOptions2.SizeOption sizeOptions[];
    public final SearchOptions2.TimeOption timeOptions[];
    public final SearchOptions2.SafeSearchOption safeSearchOptions[];
    public final SearchOptions2.AspectRatioOption aspectRatioOptions[] ;
    public final FileOption fileOptions[];
    public final SearchOptions2.LicenseOption licenseOptions[];

    /**
     * Parameter order puts licenseOptions before safeSearchOptions, unlike the field order, so
     * callers must follow this list.
     */
    public OptionChoiceListener(Rev_SettingActivity.OptionViewHolder holder, Rev_SettingActivity.SettingItem item, CharSequence options[], int index,
                                TypeOption typeOptions[],
                                ColorOption colorOptions[],
                                SizeOption sizeOptions[],
                                TimeOption timeOptions[],
                                LicenseOption licenseOptions[],
                                SafeSearchOption safeSearchOptions[],
                                AspectRatioOption aspectRatioOptions[] ,
                                FileOption fileOptions[]
    )
    {
        this.holder = holder;
        this.item = item;
        choices = options;
        position = index;
        this.typeOptions = typeOptions;
        this.colorOptions = colorOptions;
        this.sizeOptions = sizeOptions;
        this.timeOptions = timeOptions;
        this.safeSearchOptions = safeSearchOptions;
        this.aspectRatioOptions = aspectRatioOptions;
        this.fileOptions = fileOptions;
        this.licenseOptions = licenseOptions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A single-choice dialog does not close on its own after a pick, so it is dismissed here
        // first.
        dialog.dismiss();
        // Rev_SettingActivity matches this text, ignoring case, to preselect the entry when the
        // same dialog is opened again.
        this.item.value = choices[which].toString();
        RecyclerView list = holder.activity.optionList;
        // Rebinds only this row, and binding re-reads item.value into the value text.
        list.getAdapter().notifyItemChanged(position);

        // Example: the third entry in the Color dialog gives position 1 and which 2, so
        // options.color becomes colorOptions[2]; any other position updates only the label.
        switch (position){
            case 0:
                //Type
                Reverse_MainActivity.options.type = typeOptions[which];
                break;
            case 1:
                //color
                Reverse_MainActivity.options.color = colorOptions[which];
                break;
            case 2:
                //size
                Reverse_MainActivity.options.size = sizeOptions[which];
                break;
            case 3:
                //time
                Reverse_MainActivity.options.time = timeOptions[which];
                break;
            case 4:
                //License
                Reverse_MainActivity.options.license = licenseOptions[which];
                break;
            case 5:
                //SafeSearch
                Reverse_MainActivity.options.safeSearch = safeSearchOptions[which];
                break;
            case 6:
                //Aspect Ratio
                Reverse_MainActivity.options.aspectRatio = aspectRatioOptions[which];
                break;
            case 7:
                //File
                Reverse_MainActivity.options.file = fileOptions[which];
                break;
        }
    }
}
