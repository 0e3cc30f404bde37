/*
 * Runs the image search screen. A query from the launching intent, a submitted query, a chosen
 * suggestion or the retry button each ends in search(), which starts an ImageSearchTask for the
 * static searchOptions and the current page. Results come back through onSearchResults, which
 * appends them to the images list shown in a three-column staggered grid and moves page forward.
 * Typing schedules a message on handler 400 ms later, and only the last message in that window
 * fetches query suggestions over Volley. The settings and history screens open for a result, and a
 * settings result can rerun the search with the new options.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.ImageData_old;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.SearchOptions;
import free.reverse.Image.search.imagesearch.searchbyimage.R;

import app.search.ImageSearchTask;

import app.ui.MainNavigator;
import app.ui.PaginationScrollListener;
import app.ui.SuggestionErrorListener;
import app.ui.SuggestionResponseListener;

import ads.loader.AdPreferences;
import ads.loader.InterstitialAdManager;

import data.SuggestionQueue;

import ui.results.ImageGridAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import suggest.SuggestionRequest;

import utils.SearchHistory;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements ImageSearchTask.ImageSearchCallback, View.OnClickListener
{
    /**
     * Static, so the options outlive this activity and are shared with any code reading
     * MainActivity.searchOptions. onActivityResult may replace the whole object.
     */
    public static SearchOptions searchOptions = new SearchOptions();
    public AdPreferences adConfig;
    public InterstitialAdManager adHelper;
    public ArrayList<ImageData_old> images = new ArrayList<>();
    public LinearLayout networkTimeoutLayout;
    public ImageSearchTask searchTask;
    public RecyclerView recyclerView;
    public ImageGridAdapter imageAdapter;
    public StaggeredGridLayoutManager layoutManager;
    public SearchView searchView;
    /**
     * Set true by search() and cleared by onSearchResults when a page with images arrives. It
     * stays true after an empty page or the "null" end marker.
     */
    public boolean loading = false;
    /**
     * Zero-based page to request next. performSearch resets it to 0, and each appended page sets
     * it to one past the returned page number.
     */
    public int page = 0;
    public SimpleCursorAdapter suggestionAdapter;
    public ImageView settingsButton;
    public ImageView historyButton;
    /**
     * Replaced in onCreate by a handler with a message callback. The query listener uses whichever
     * instance the field holds at that moment.
     */
    public Handler handler = new Handler();
    /**
     * onActivityResult sets this to 1 for request code 901. onSearchResults drops a page only when
     * it equals 2.
     */
    public int returnedFromDetail=0;
    /**
     * Queries newly added to saved history during this activity's life.
     */
    public ArrayList<String> recentQueries = new ArrayList<String>();
    public SearchHistory searchHistory;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);

        this.adConfig = new AdPreferences();
        this.adHelper = new InterstitialAdManager();
        this.settingsButton = this.findViewById(R.id.settings);
        this.historyButton = this.findViewById(R.id.history);
        getPackageName();
        // Permits every operation on the main thread, including disk and network access, with no
        // StrictMode penalty.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        Intent intents = getIntent();

        // Null when the extra is absent. The end of onCreate searches only for a non-empty value.
        String search_query = intents.getStringExtra("SearchString");


        networkTimeoutLayout = findViewById(R.id.networkTimeout);
        findViewById(R.id.tryAgain).setOnClickListener(this);

        // Binds the cursor column "cityName" to the single text view of each row.
        suggestionAdapter = new SimpleCursorAdapter(
                this, android.R.layout.simple_list_item_1, null, new String[]{"cityName"}, new int[]{android.R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // Copies the possibly null extra into the shared options before the search view is set up.
        // The end of onCreate replaces null with an empty string.
        searchOptions.query = search_query;
        searchView = findViewById(R.id.search_id);
        ImageView backHome=findViewById(R.id.back_main);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SearchSetting.class);
                startActivityForResult(intent, 101);
            }
        });

        this.historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
                startActivityForResult(intent,103);
            }
        });

        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);

        if (!TextUtils.isEmpty(searchOptions.query)) {
            searchView.clearFocus();
        }


        // Colors the search text and hint black and sets TextView's mCursorDrawableRes field to 0
        // through reflection. Any failure, such as the field not existing, is swallowed and leaves
        // the defaults in place.
        try {
            AutoCompleteTextView searchText = searchView.findViewById(R.id.search_src_text);
            searchText.setHintTextColor(getResources().getColor(R.color.black));
            searchText.setTextColor(getResources().getColor(R.color.black));
            Field declaredField = TextView.class.getDeclaredField("mCursorDrawableRes");
            declaredField.setAccessible(true);
            declaredField.set(searchText, 0);
        } catch (Exception ignored) {
        }


        searchView.setQuery(searchOptions.query, false);
        searchView.setFocusable(false);
        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Reads the adapter's row as a MatrixCursor and takes column 1 as the suggestion
                // text, so the cursor built for suggestions must put the text there.
                MatrixCursor cursor = (MatrixCursor) suggestionAdapter.getItem(position);
                String selectedQuery = cursor.getString(1);
                // Searches first, then fills the box with false for submit, so setQuery does not
                // fire onQueryTextSubmit and start a second search.
                performSearch(selectedQuery);
                searchView.setQuery(selectedQuery, false);
                return true;
            }
        });
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                try {
                    // Each change drops any pending message 100 and schedules a new one, so
                    // suggestions are fetched 400 ms after the last keystroke. Example: edits at 0
                    // ms and 300 ms lead to one fetch at 700 ms.
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 400L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {

                performSearch(s);
                return true;
            }
        });

        this.recyclerView = this.findViewById(R.id.recyclerView);
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the notify calls in onSearchResults update rows without
        // animation.
        recyclerView.setItemAnimator(null);
        imageAdapter = new ImageGridAdapter(this.images, this.getApplicationContext(), new MainNavigator(this));
        recyclerView.setAdapter(imageAdapter);
        recyclerView.addOnScrollListener(new PaginationScrollListener(this));
        // Message.getData creates an empty bundle when none was set, so the check passes for the
        // empty delayed message. Suggestions are fetched only for a non-empty query.
        handler = new Handler(msg -> {
           if(msg.getData()!=null)
           {
               String query = searchView.getQuery().toString();
               if (!TextUtils.isEmpty(query))
               {

                   try
                   {
                       fetchSuggestions(MainActivity.this, query);
                   }
                   catch (Exception e)
                   {
                       e.printStackTrace();
                   }
               }
           }
            return false;
        });


        // A non-empty extra searches at once without touching history, because search() is called
        // here rather than performSearch.
        if(search_query!=null && !search_query.isEmpty())
        {

            searchOptions.query=search_query;
            search();
        }
        else
        {
            // Leaves the shared options with an empty query, which search() treats as nothing to
            // do.
            searchOptions.query="";
        }

    }
    /**
     * Starts a fresh search: clears the results, resets to page 0, records the query in saved
     * history, then calls search(). The query must be non-null. An empty query clears the list,
     * and search() then does nothing.
     */
    public final void performSearch(String query)
    {
        searchView.clearFocus();
        searchHistory=new SearchHistory(this);
        images.clear();
        page = 0;
        searchOptions.query = query;
        // Store the query in the history unless it is already there (at most 100 entries)
        String savedQuery = "";
        if (!query.isEmpty())
        {
            ArrayList<String> history = searchHistory.load(0);
            if (!history.contains(query))
            {
                history.add(query);
                // Example: with 100 saved entries, a new query makes 101, and the oldest at index
                // 0 is removed to leave 100.
                if (history.size() > 100)
                {
                    history.remove(0);
                }
                searchHistory.save(history);
                savedQuery = query;
            }
        }
        // savedQuery is non-empty only when the query was new to history, so repeated queries are
        // not added to recentQueries.
        if (!savedQuery.isEmpty())
        {
            recentQueries.add(query);
        }
        search();
    }


    /**
     * Starts a task for searchOptions at the current page after setting loading and clearing the
     * adapter's progress flag. An empty query changes nothing. The task reports back through this
     * activity's onSearchResults.
     */
    public final void search() {

        if (!searchOptions.query.isEmpty()) {
            loading = true;
            imageAdapter.setShowProgress(false);
            try {
                // A task still running for an earlier query is cancelled, so its page is not
                // added to this one.
                if (searchTask != null)
                    searchTask.cancel(true);
                searchTask = new ImageSearchTask();
                searchTask.callback = new ImageSearchTask.ImageSearchCallback() {
                    @Override
                    public void onSearchResults(ArrayList<ImageData_old> imageData, int pageNumber, String query)
                    {
                       MainActivity.this.onSearchResults(imageData, pageNumber, query);
                    }
                };
                // If cancel or execute throws, the error is printed and no task runs, with loading
                // still true.
                searchTask.execute(searchOptions, page);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles three outcomes. An empty list shows the retry layout. A first item whose id is the
     * text "null" marks the end of results and only shows a toast. Otherwise the page is appended
     * and the new rows are announced, unless returnedFromDetail is 2.
     */
    @Override
    public void onSearchResults(ArrayList<ImageData_old> imageData, int pageNumber, String query) {

        if (imageData.size() <= 0)
        {

            // After an empty page, loading stays true and page is unchanged, so tryAgain reruns
            // the same page. The method then falls through to a full refresh.
            networkTimeoutLayout.setVisibility(View.VISIBLE);
        }
        else
        {
             // The first item's id must be non-null, since equals is called on it. Only the text
             // "null" ends the results.
             if (imageData.get(0).id.equals("null"))
            {
                Toast.makeText(getApplicationContext(), "No more result found", Toast.LENGTH_LONG).show();
                imageAdapter.setShowProgress(true);
                return;
            }
            if(!(returnedFromDetail==2))
            {
                networkTimeoutLayout.setVisibility(View.GONE);
                searchTask.cancel(true);
                images.addAll(imageData);
                loading = false;
                // Example: results for page 0 set page to 1, so the next search() asks for page 1.
                page = pageNumber + 1;
                imageAdapter.setShowProgress(true);
                // The page was appended: the footer's row becomes its first image, and the rest of
                // the page and the footer are inserted after it.
                int first = images.size() - imageData.size();
                // Example: with 20 images before and 10 arriving, images holds 30 and first is 20,
                // so row 20 is changed and rows 21 to 30 are inserted.
                imageAdapter.notifyItemChanged(first);
                imageAdapter.notifyItemRangeInserted(first + 1, imageData.size());
                return;
            }
            else
            {
                // When returnedFromDetail is 2 the page is dropped unappended, and only loading is
                // cleared.
                loading = false;
            }


        }

        // Reached for an empty page or the dropped-page case, and redraws the whole grid.
        imageAdapter.setShowProgress(true);
        imageAdapter.notifyDataSetChanged();
    }


    /**
     * Builds the suggestion URL from the URL-encoded query and queues the request on the shared
     * queue. If encoding throws, the URL stays null.
     */
    public static void fetchSuggestions(MainActivity activity, String query)
    {
        SuggestionResponseListener responseListener = new SuggestionResponseListener(activity);

        SuggestionErrorListener errorListener = new SuggestionErrorListener(activity);
        String fullUrl = null;
        try {
            fullUrl = "https://www.google.com/complete/search?hl=en&output=firefox&q="
                    + URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Creates one SuggestionQueue on first use, under the class lock, so concurrent callers
        // share a single instance.
        SuggestionQueue suggestionQueue;
        synchronized (SuggestionQueue.class) {
            if (SuggestionQueue.instance == null) {
                SuggestionQueue.instance = new SuggestionQueue(activity);
            }
            suggestionQueue = SuggestionQueue.instance;
        }
        Request<String> suggestionRequest = new SuggestionRequest(Request.Method.GET, fullUrl, responseListener, errorListener);
        RequestQueue requestQueue = suggestionQueue.getRequestQueue();
        // Add the request to the queue
        requestQueue.add(suggestionRequest);
    }




    /**
     * Handles only request codes 101 and 901. Any other code, including 103 from the history
     * screen, does nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 101:
                if (intent != null) {
                    // Replaces the static options with the object returned by the settings screen.
                    searchOptions = (SearchOptions) intent.getSerializableExtra("searchOption");
                    // Reruns the box's current text as a new search only when the settings screen
                    // set searchWithOptionFlag and the box is not empty.
                    if (intent.getBooleanExtra("searchWithOptionFlag", false) && !this.searchView.getQuery().toString().isEmpty()) {
                        this.performSearch(this.searchView.getQuery().toString());
                    }
                }
                return;
            case 901:
                // Records that request 901 returned. onSearchResults only acts on the value 2, so
                // 1 does not stop pages from being appended.
                returnedFromDetail = 1;
                return;
            default:
        }


    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the default back handling.
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the tryAgain view is handled. It hides the timeout layout and repeats search() for
        // the same query and page.
        if (view.getId() != R.id.tryAgain) {
            return;
        }
        networkTimeoutLayout.setVisibility(View.GONE);
        this.search();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
