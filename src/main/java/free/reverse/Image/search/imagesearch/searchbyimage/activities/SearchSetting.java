/*
 * Shows the five search filters kept in the shared MainActivity.searchOptions object (type, color,
 * size, time and license) as a list. Tapping a row opens a single-choice dialog, and the chosen
 * constant is written straight into that shared object while the row text is updated. Leaving by
 * the back arrow or the "search with options" row sets searchWithOptionFlag to true and then calls
 * onBackPressed, which puts the options and the flag into the result with code 101. The "search
 * with options" row may first show a loaded interstitial and leave from its callbacks. A system
 * back leaves the flag false.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import ads.loader.InterstitialAdManager;
import ads.loader.NativeAdLoader;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.FullScreenAdCallback;

import com.google.android.gms.ads.AdError;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchColor;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchLicense;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchSize;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchTime;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchType;
import free.reverse.Image.search.imagesearch.searchbyimage.R;

import java.util.ArrayList;

public class SearchSetting extends AppCompatActivity {
    /**
     * Rows in display order. Positions 0 to 4 stand for Type, Color, Size, Time and License, and
     * the switch in onClick depends on this exact order.
     */
    public ArrayList<SearchOption> searchOptions;
    public RecyclerView optionsRecyclerView;
    public InterstitialAdManager interstitialAdManager;
    public NativeAdLoader nativeAdLoader;
    public FrameLayout adContainer;
    /**
     * Sent to the caller as the "searchWithOptionFlag" extra. It stays false when the screen is
     * left by the system back button.
     */
    public boolean searchWithOptionFlag = false;


    /**
     * The list is created here, so it already exists when onCreate appends the five rows.
     */
    public SearchSetting() {
        searchOptions = new ArrayList<>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_setting);
        interstitialAdManager = new InterstitialAdManager();

        // Native Ad Work Start
        adContainer = findViewById(R.id.native_ad_container);
        // refreshNativeAdUnitId runs before the check below because that check reads
        // nativeAdUnitId.
        nativeAdLoader = new NativeAdLoader(this, this);
        nativeAdLoader.refreshNativeAdUnitId();

        // Any exception while loading the native ad is swallowed, so the settings screen still
        // opens without it.
        try {
            // A native ad is requested only when the refreshed unit id is not the literal "ABC".
            if (!nativeAdLoader.nativeAdUnitId.equals("ABC")) {
                nativeAdLoader.loadNativeAd(this, adContainer, nativeAdLoader.nativeAdUnitId);
            }

        } catch (Exception e) {

        }

        // Native Ad Work End

        ImageView imageView = findViewById(R.id.searchtext);

        ImageView backButton = findViewById(R.id.back_history);
        // The back arrow is treated like "search with options": the flag is set before
        // onBackPressed, so the result carries true.
        backButton.setOnClickListener(view -> {
            searchWithOptionFlag = true;
            onBackPressed();
        });

        LinearLayout searchWithOptions = findViewById(R.id.searchWithOption);
        searchWithOptions.setOnClickListener(view -> {

            // The interstitial is tried only when the static instance exists and is marked loaded.
            // In every other case the screen leaves at once with the flag set.
            if (InterstitialAdManager.interstitialAd != null && InterstitialAdManager.isLoaded) {


                try {

                    InterstitialAdManager.interstitialAd.show(SearchSetting.this);

                    // On this path the screen is left from onAdDismissed, after the used ad is
                    // marked unloaded and a replacement is requested, or from onAdFailedToShow.
                    InterstitialAdManager.interstitialAd.setFullScreenCallback(new FullScreenAdCallback() {

                        @Override
                        public void onAdDismissed() {
                            // Clearing isLoaded makes the check above fail until an ad is marked
                            // loaded again. loadAd then asks for a replacement.
                            InterstitialAdManager.isLoaded = false;
                            interstitialAdManager.loadAd(getApplicationContext());
                            searchWithOptionFlag = true;
                            onBackPressed();
                        }

                        @Override
                        public void onAdFailedToShow(@NonNull AdError adError) {
                            // After a failed show the loaded mark is cleared and the screen
                            // returns without the ad.
                            InterstitialAdManager.isLoaded = false;
                            searchWithOptionFlag = true;
                            onBackPressed();
                        }
                    });



                } catch (Exception e) {
                    // If showing the ad throws, the screen still leaves with the flag set, just as
                    // when no ad is loaded.
                    searchWithOptionFlag = true;
                    onBackPressed();
                }



            }

            else {
                searchWithOptionFlag = true;
                onBackPressed();
            }

        });


        // Each row value is the localized string of the enum's getKey() resource. onClick later
        // matches these strings back to enum constants, ignoring case. Only the titles are literal
        // English.
        searchOptions.add(new SearchOption("Type", getString(MainActivity.searchOptions.searchType.getKey())));

        searchOptions.add(new SearchOption("Color", getString(MainActivity.searchOptions.searchColor.getKey())));
        searchOptions.add(new SearchOption("Size", getString(MainActivity.searchOptions.searchSize.getKey())));
        searchOptions.add(new SearchOption("Time", getString(MainActivity.searchOptions.searchTime.getKey())));
        searchOptions.add(new SearchOption("License", getString(MainActivity.searchOptions.searchLicense.getKey())));


        optionsRecyclerView = findViewById(R.id.searchOptionRecyclerView);
        optionsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The anonymous adapter reads searchOptions directly. Changing a row's value and then
        // calling notifyItemChanged is therefore enough to redraw that row.
        optionsRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SearchOptionViewHolder(LayoutInflater.from(getApplicationContext()).inflate(R.layout.image_search_option_list, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // The adapter is raw-typed, so the holder is checked and cast. Only
                // SearchOptionViewHolder instances are ever created here.
                if (holder instanceof SearchOptionViewHolder) {
                    SearchOptionViewHolder searchOptionViewHolder = (SearchOptionViewHolder) holder;
                    searchOptionViewHolder.keyView.setText(searchOptions.get(position).title);
                    searchOptionViewHolder.valueView.setText(searchOptions.get(position).value);

                }
            }

            @Override
            public int getItemCount() {
                return searchOptions.size();
            }
        });


    }



    @Override
    public void onBackPressed() {
        // The intent that launched this screen is reused as the result data. Its extras are added
        // to, or overwritten on, that same intent.
        Intent intent = getIntent();
        // The shared options object itself is passed, so its type must be one that putExtra
        // accepts (Parcelable or Serializable).
        intent.putExtra("searchOption", MainActivity.searchOptions);
        intent.putExtra("searchWithOptionFlag", searchWithOptionFlag);
        // The result code is 101, not RESULT_OK (-1).
        setResult(101, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation also goes through onBackPressed, so the result is set. The flag keeps
        // whatever value it has at that moment.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Mutable row model. Its value is replaced by the dialog callbacks when the user picks a new
     * option.
     */
    public class SearchOption {
        public String title, value;

        public SearchOption(String title, String value) {
            this.title = title;
            this.value = value;
        }
    }

    //    RecyclerView ----------------------------------------------------------------------------
    public class SearchOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView keyView;
        public TextView valueView;
        public final SearchSetting searchSetting = SearchSetting.this;

        public SearchOptionViewHolder(@NonNull View itemView) {
            super(itemView);
            keyView = itemView.findViewById(R.id.key);
            valueView = itemView.findViewById(R.id.value);

            // The whole row is clickable and is routed to this holder's onClick.
            itemView.setOnClickListener(this::onClick);
        }


        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder;
            CharSequence[] items;
            // Stays 0 when the row text matches no constant's string, so the first constant is
            // then preselected.
            int checkedItem = 0;
            SearchOption option = searchOptions.get(getAdapterPosition());
            // The adapter position selects which enum to offer. A position outside 0 to 4 shows no
            // dialog.
            switch (getAdapterPosition()) {
                case 0:
                    SearchType[] searchTypes = SearchType.values();
                    items = new CharSequence[searchTypes.length];
                    // i and j always advance together, so items[k] is the label of values()[k] and
                    // the dialog's which maps straight back to the constant. For example, if the
                    // row shows the third constant's string, checkedItem becomes 2.
                    for (int i = 0, j = 0; i < searchTypes.length; i++, j++) {
                        if (getString(searchTypes[i].getKey()).equalsIgnoreCase(option.value))
                            checkedItem = j;
                        items[j] = getString(searchTypes[i].getKey());
                    }

                    builder = new AlertDialog.Builder(SearchSetting.this);
                    builder.setTitle(option.title)
                            .setSingleChoiceItems(items, checkedItem, (dialog, which) -> {

                                // The constant goes into the shared static object immediately. The
                                // change is therefore kept even if the user then leaves by the
                                // system back button.
                                MainActivity.searchOptions.searchType = searchTypes[which];
                                option.value = items[which].toString();
                                // option is the same object as searchOptions.get(0), so this line
                                // stores the same value again. notifyItemChanged(0) then redraws
                                // the row.
                                searchOptions.get(0).value = option.value;
                                optionsRecyclerView.getAdapter().notifyItemChanged(0);
                                // The dialog is dismissed on selection, so a single tap both
                                // chooses and closes it.
                                dialog.dismiss();
                            }).show();

                    break;
                case 1:
                    // Same pattern as Type, using SearchColor and row 1.
                    SearchColor[] searchColors = SearchColor.values();
                    items = new CharSequence[searchColors.length];
                    for (int i = 0, j = 0; i < searchColors.length; i++, j++) {
                        if (getString(searchColors[i].getKey()).equalsIgnoreCase(option.value))
                            checkedItem = j;
                        items[j] = getString(searchColors[i].getKey());
                    }

                    builder = new AlertDialog.Builder(SearchSetting.this);
                    builder.setTitle(option.title)
                            .setSingleChoiceItems(items, checkedItem, (dialog, which) -> {

                                // Only the color field of the shared options changes. The other
                                // four filters keep their values.
                                MainActivity.searchOptions.searchColor = searchColors[which];
                                option.value = items[which].toString();
                                searchOptions.get(1).value = option.value;
                                optionsRecyclerView.getAdapter().notifyItemChanged(1);
                                dialog.dismiss();
                            }).show();

                    break;
                case 2:
                    // Same pattern, using SearchSize and row 2.
                    SearchSize[] searchSizes = SearchSize.values();
                    items = new CharSequence[searchSizes.length];
                    for (int i = 0, j = 0; i < searchSizes.length; i++, j++) {
                        if (getString(searchSizes[i].getKey()).equalsIgnoreCase(option.value))
                            checkedItem = j;
                        items[j] = getString(searchSizes[i].getKey());
                    }

                    builder = new AlertDialog.Builder(SearchSetting.this);
                    builder.setTitle(option.title)
                            .setSingleChoiceItems(items, checkedItem, (dialog, which) -> {

                                MainActivity.searchOptions.searchSize = searchSizes[which];
                                option.value = items[which].toString();
                                searchOptions.get(2).value = option.value;
                                optionsRecyclerView.getAdapter().notifyItemChanged(2);
                                dialog.dismiss();
                            }).show();

                    break;

                case 3:

                    // Same pattern, using SearchTime and row 3.
                    SearchTime[] searchTimes = SearchTime.values();
                    items = new CharSequence[searchTimes.length];
                    for (int i = 0, j = 0; i < searchTimes.length; i++, j++) {
                        if (getString(searchTimes[i].getKey()).equalsIgnoreCase(option.value))
                            checkedItem = j;
                        items[j] = getString(searchTimes[i].getKey());
                    }

                    builder = new AlertDialog.Builder(SearchSetting.this);
                    builder.setTitle(option.title)
                            .setSingleChoiceItems(items, checkedItem, (dialog, which) -> {

                                MainActivity.searchOptions.searchTime = searchTimes[which];
                                option.value = items[which].toString();
                                searchOptions.get(3).value = option.value;
                                optionsRecyclerView.getAdapter().notifyItemChanged(3);
                                dialog.dismiss();
                            }).show();

                    break;

                case 4:
                    // Same pattern, using SearchLicense and row 4, the last row.
                    SearchLicense[] searchLicenses = SearchLicense.values();
                    items = new CharSequence[searchLicenses.length];
                    for (int i = 0, j = 0; i < searchLicenses.length; i++, j++) {
                        if (getString(searchLicenses[i].getKey()).equalsIgnoreCase(option.value))
                            checkedItem = j;
                        items[j] = getString(searchLicenses[i].getKey());
                    }

                    builder = new AlertDialog.Builder(SearchSetting.this);
                    builder.setTitle(option.title)
                            .setSingleChoiceItems(items, checkedItem, (dialog, which) -> {

                                MainActivity.searchOptions.searchLicense = searchLicenses[which];
                                option.value = items[which].toString();
                                searchOptions.get(4).value = option.value;
                                optionsRecyclerView.getAdapter().notifyItemChanged(4);
                                dialog.dismiss();
                            }).show();

                    break;
            }
        }
    }
//    RecyclerView ----------------------------------------------------------------------------
}
