/*
 * Shows the current image-search settings as an eight-row list, lets the user change each one
 * through a single-choice dialog, and returns the settings to the calling activity. onCreate reads
 * the shared Reverse_MainActivity.options to build one SettingItem per setting. The rows come in
 * the fixed order Type, Color, Size, Time, License, SafeSearch, Aspect Ratio, File, and this order
 * is the position numbering that OptionViewHolder and OptionChoiceListener switch on. Tapping a
 * row lists the labels of that setting's enum and opens a dialog, whose listener updates both the
 * row and the shared options. On back, the options and a flag telling whether a search was asked
 * for are returned as the activity result.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.Reverse_MainActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.AspectRatioOption;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.ColorOption;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.FileOption;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.LicenseOption;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.SafeSearchOption;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.SizeOption;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.TimeOption;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2.TypeOption;

import java.util.ArrayList;

public class Rev_SettingActivity extends AppCompatActivity {


    /**
     * Set to true by the two search controls and left false on a plain back press, so the caller
     * can tell a search request from a plain exit.
     */
    public boolean searchWithOptionFlag = false;

    /**
     * Public so OptionChoiceListener can reach its adapter and redraw one row.
     */
    public RecyclerView optionList;

    /**
     * One list row: key is the shown setting name and value is the resolved label of the option
     * now in effect.
     */
    public class SettingItem {
        public String key;
        public String value;

        public SettingItem(String key, String value){
            this.key = key;
            this.value = value;
        }
    }
    /**
     * Filled once in onCreate, and an entry's index here is the position that both switch
     * statements use.
     */
    public ArrayList<SettingItem> items = new ArrayList<SettingItem>();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rev_setting_activity);

        ImageView backButton = findViewById(R.id.searchtext);

        ImageView searchClick = findViewById(R.id.back_history);
        // Both search controls set the flag and then leave through onBackPressed, so the result is
        // sent exactly as on a plain back press.
        searchClick.setOnClickListener(view -> {
            searchWithOptionFlag = true;
            onBackPressed();
        });

        LinearLayout searchWithOption = findViewById(R.id.searchWithOption);
        searchWithOption.setOnClickListener(view -> {
            searchWithOptionFlag = true;
            onBackPressed();
        });

        // Each enum's label is a string resource id that is resolved to text here. The dialog
        // later compares this text to find the current choice. Adding rows in a different order
        // would break the 0 to 7 mapping.
        items.add(new SettingItem("Type", getString(Reverse_MainActivity.options.type.label)));
        items.add(new SettingItem("Color", getString(Reverse_MainActivity.options.color.label)));
        items.add(new SettingItem("Size", getString(Reverse_MainActivity.options.size.label)));
        items.add(new SettingItem("Time", getString(Reverse_MainActivity.options.time.label)));
        items.add(new SettingItem("License", getString(Reverse_MainActivity.options.license.label)));
        items.add(new SettingItem("SafeSearch", getString(Reverse_MainActivity.options.safeSearch.label)));
        items.add(new SettingItem("Aspect Ratio", getString(Reverse_MainActivity.options.aspectRatio.label)));
        items.add(new SettingItem("File", getString(Reverse_MainActivity.options.file.label)));

        optionList = (RecyclerView) findViewById(R.id.searchOptionRecyclerView);
        optionList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter reads items directly, so changing an item's value and calling
        // notifyItemChanged is enough to update the screen.
        optionList.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Every holder made by onCreateViewHolder is an OptionViewHolder, so this check
                // passes for every row.
                if(holder instanceof OptionViewHolder){
                    OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
                    optionViewHolder.keyView.setText(items.get(position).key);
                    optionViewHolder.valueView.setText(items.get(position).value);
                }
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // All rows use one layout; viewType is not consulted.
                return new OptionViewHolder(LayoutInflater.from(getApplicationContext()).inflate(R.layout.image_search_option_list, parent, false));
            }
        });
    }

    /**
     * One row's views; tapping the row builds that setting's choices and opens the dialog.
     */
    public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView keyView;
        public TextView valueView;
        // Outer activity, used by the choice listener to refresh the list
        final Rev_SettingActivity activity = Rev_SettingActivity.this;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            keyView = itemView.findViewById(R.id.key);
            valueView = itemView.findViewById(R.id.value);
            // The holder is its own click listener, so each row knows its adapter position when
            // tapped.
            itemView.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {
            // The adapter position serves both to fetch the row's item and as the switch index.
            SettingItem item = items.get(getAdapterPosition());
            CharSequence options[];
            // Stays 0 when no label matches item.value, so the first entry is then preselected.
            int current = 0;
            int index = getAdapterPosition();
            // The unused categories get empty arrays, so the listener receives only non-null
            // arrays; only the array for index is replaced below.
            TypeOption typeOptions[] = new TypeOption[0];
            ColorOption colorOptions[] = new ColorOption[0];
            SizeOption sizeOptions[] = new SizeOption[0];
            TimeOption timeOptions[] = new TimeOption[0];
            SafeSearchOption safeSearchOptions[] = new SafeSearchOption[0];
            AspectRatioOption aspectRatioOptions[] = new AspectRatioOption[0];
            FileOption fileOptions[] = new FileOption[0];
            LicenseOption licenseOptions[] = new LicenseOption[0];
            switch (index){
                case 0:
                    typeOptions = TypeOption.values();
                    options = new CharSequence[typeOptions.length];
                    // Labels are built in enum declaration order, so options[i] and typeOptions[i]
                    // name the same constant. If the constant at index 2 has a label equal to
                    // item.value, ignoring case, then current becomes 2. If several labels match,
                    // the last one wins.
                    int i = 0;
                    for (TypeOption opt: typeOptions){
                        if(getString(opt.label).equalsIgnoreCase(item.value)){
                            current = i;
                        }
                        options[i] =  getString(opt.label);
                        i++;
                    }
                    break;
                case 1:
                    colorOptions = ColorOption.values();
                    options = new CharSequence[colorOptions.length];
                    i = 0;
                    for (ColorOption opt: colorOptions){
                        if(getString(opt.label).equalsIgnoreCase(item.value)) {
                            current = i;
                        }
                        options[i] =  getString(opt.label);
                        i++;
                    }
                    break;
                case 2:
                    sizeOptions = SizeOption.values();
                    options = new CharSequence[sizeOptions.length];
                    i = 0;
                    for (SizeOption opt: sizeOptions){
                        if(getString(opt.label).equalsIgnoreCase(item.value)){
                            current = i;
                        }
                        options[i] =  getString(opt.label);
                        i++;
                    }
                    break;
                case 3:
                    timeOptions = TimeOption.values();
                    options = new CharSequence[timeOptions.length];
                    i = 0;
                    for (TimeOption opt: timeOptions){
                        if(getString(opt.label).equalsIgnoreCase(item.value)){
                            current = i;
                        }
                        options[i] =  getString(opt.label);
                        i++;
                    }
                    break;
                case 4:
                    licenseOptions = LicenseOption.values();
                    options = new CharSequence[licenseOptions.length];
                    i = 0;
                    for (LicenseOption opt: licenseOptions){
                        if(getString(opt.label).equalsIgnoreCase(item.value)){
                            current = i;
                        }
                        options[i] =  getString(opt.label);
                        i++;
                    }
                    break;
                case 5:
                    safeSearchOptions = SafeSearchOption.values();
                    options = new CharSequence[safeSearchOptions.length];
                    i = 0;
                    for (SafeSearchOption opt: safeSearchOptions){
                        if(getString(opt.label).equalsIgnoreCase(item.value)){
                            current = i;
                        }
                        options[i] =  getString(opt.label);
                        i++;
                    }
                    break;
                case 6:
                    aspectRatioOptions = AspectRatioOption.values();
                    options = new CharSequence[aspectRatioOptions.length];
                    i = 0;
                    for (AspectRatioOption opt: aspectRatioOptions){
                        if(getString(opt.label).equalsIgnoreCase(item.value)){
                            current = i;
                        }
                        options[i] =  getString(opt.label);
                        i++;
                    }
                    break;
                case 7:
                    fileOptions = FileOption.values();
                    options = new CharSequence[fileOptions.length];
                    i = 0;
                    for (FileOption opt: fileOptions){
                        if(getString(opt.label).equalsIgnoreCase(item.value)){
                            current = i;
                        }
                        options[i] =  getString(opt.label);
                        i++;
                    }
                    break;
                // Only eight items exist, so the cases above cover every row that can be tapped.
                default:
                    options = null;
            }

            // Titled with the row's key, so the dialog names the setting being changed.
            AlertDialog.Builder builder = new AlertDialog.Builder(Rev_SettingActivity.this);
            builder.setTitle(item.key);
            // The same options array goes to both the dialog and the listener, so the reported
            // which index maps back to the right label and enum constant; current marks the entry
            // now in effect.
            builder.setSingleChoiceItems(options, current, new OptionChoiceListener(OptionViewHolder.this,item, options, index, typeOptions, colorOptions, sizeOptions, timeOptions, licenseOptions, safeSearchOptions, aspectRatioOptions, fileOptions)).show();
        }
    }

    @Override
    public void onBackPressed(){
        // The intent that started this activity is reused to carry the result extras.
        Intent intent = getIntent();
        intent.putExtra("searchOption", Reverse_MainActivity.options);
        intent.putExtra("searchWithOptionFlag", searchWithOptionFlag);
        // The caller receives result code 101 together with these extras, and super.onBackPressed
        // then finishes the activity.
        setResult(101, intent);
        super.onBackPressed();
    }
}
