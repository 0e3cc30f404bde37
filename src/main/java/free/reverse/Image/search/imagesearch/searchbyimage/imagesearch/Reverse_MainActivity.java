/*
 * Lets the user pick an image, shows it, and runs a reverse image search on it, with results
 * arriving as events on a shared bus. The picked image goes to SearchByImageLoader. Its answer is
 * written to default preferences, the ImgDataProvider rows are wiped and SearchController starts a
 * task. Loaded images are appended to a three-column grid and bulk-inserted into ImgDataProvider,
 * and each scroll checks whether the next page can be fetched. The @Subscribe methods run only
 * while the activity is registered, from onCreate or onRestart until onStop. Tapping an item
 * either toggles its selected flag or opens the detail screen.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.imagesearch;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.SharedPreferencesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.squareup.otto.Subscribe;

import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.HistoryActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.start_activity;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.com.edmodo.cropper.SearchByImageLoader;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.data.Rev_SettingActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.provider.ImgDataProvider;

import adapter.ImageAdapter;
import bus.BusProvider;
import cache.ResultCache;
import controller.SearchController;
import event.ImagesLoadedEvent;
import event.ItemClickEvent;
import event.SearchFailEvent;
import event.SearchRequestEvent;
import mapper.CursorMapper;
import model.ImageItem;
import pref.AppPref;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class Reverse_MainActivity extends AppCompatActivity {
    public String playStoreUrl = "";
    public ImageView History;
    /**
     * Shared by every instance through the static field, and assigned a second time by the static
     * block below.
     */
    public static SearchOptions2 options = new SearchOptions2();
    public ImageAdapter imageAdapter;
    public LinearLayout image_uploading;
    public RecyclerView Search_Item;
    public LinearLayout networkTimeout;
    public RelativeLayout tryAgain;
    public RelativeLayout retry__;
    public StaggeredGridLayoutManager manager;
    public AppPref appPref;
    public SharedPreferences prefs;
    public SharedPreferences.Editor edit;
    public CardView Search;
    public ImageView search_close;
    public ImageView search_id;
    public ImageView settings;
    public PopupWindow pwindow;
    public int SELECT_PICTURE_FROM_GALLERY = 202;
    public boolean Actionmode = false;
    public ArrayList<Uri> tempStrings = new ArrayList<>();
    public Uri selectedImageUri;
    private long mTaskId = 0;
    public Bitmap Test_Image;

    static {
        options = new SearchOptions2();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rev_activity_main);
        // The editor kept in edit is the one onRequestPermissionsResult writes the permission
        // flag through.
        prefs = getSharedPreferences("APP_PREF_KEY", MODE_PRIVATE);
        edit = prefs.edit();


        image_uploading = findViewById(R.id.image_uploading);
        // Both overlays start hidden. pickImageResult shows the upload indicator, and a
        // SearchFailEvent swaps it for the timeout layout.
        image_uploading.setVisibility(View.GONE);

        networkTimeout = findViewById(R.id.networkTimeout);
        networkTimeout.setVisibility(View.GONE);


        // Built from the running package name, so it points at this app's own store listing.
        playStoreUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        retry__ = findViewById(R.id.retry__);
        retry__.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // retry() hides the timeout layout, clears the results and reopens the image
                // picker.
                retry();


            }
        });


        tryAgain = findViewById(R.id.tryAgain);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Reverse_MainActivity.this, start_activity.class);
                startActivity(intent);
            }
        });
        View backArrow = findViewById(R.id.back_main);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Search = findViewById(R.id.search);

        Search_Item = findViewById(R.id.recyclerView);
        search_close = findViewById(R.id.search_close);
        search_id = findViewById(R.id.search_id);


        // Three columns, stacked vertically, with items of different heights packed into whichever
        // column is shortest.
        manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

        Search_Item.setLayoutManager(manager);
        // With no item animator, the notifyItemChanged calls from selection toggles redraw the
        // cell without a change animation.
        Search_Item.setItemAnimator(null);

        imageAdapter = new ImageAdapter(getApplicationContext());
        Search_Item.setAdapter(imageAdapter);

        Search_Item.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Posted on every scroll callback, including the zero-offset call RecyclerView
                // makes after layout. onCheckUpdateEvent ignores it unless the current task has
                // finished, so repeated posts start at most one next-page load.
                BusProvider.instance.post(new SearchRequestEvent());
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        search_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ResultCache.results can be the same list object as imageAdapter.items, because
                // onItemClickEvent assigns it that way. Clearing both is still correct in that
                // case.
                imageAdapter.items.clear();
                ResultCache.results.clear();
                imageAdapter.notifyDataSetChanged();
            }
        });

        // The boolean result is not used here. The outcome of any request comes back through
        // onRequestPermissionsResult.
        checkPermision();

        // Paired with the unregister in onStop and the register in onRestart. Without it, none of
        // the @Subscribe methods would receive events.
        BusProvider.instance.bus.register(this);


        Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results are cleared before the picker opens, so the next search starts from an
                // empty grid.
                try {

                    imageAdapter.items.clear();
                    ResultCache.results.clear();
                    imageAdapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 3001 is the only one onActivityResult acts on.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 3001);

                } catch (Exception e) {
                    // Used only when starting the chooser throws. It picks from the internal media
                    // store instead.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 3001);
                }
            }
        });


        History = findViewById(R.id.history);
        History.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Reverse_MainActivity.this.getApplicationContext(), HistoryActivity.class);
                // History and settings share request code 103. onActivityResult passes that code
                // straight to super without acting on it.
                startActivityForResult(intent, 103);

            }
        });
        settings = findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Reverse_MainActivity.this.getApplicationContext(), Rev_SettingActivity.class);
                startActivityForResult(intent, 103);

            }
        });


    }

    public void onRestart() {
        // onStop unregisters the activity, so it has to register again when the activity comes
        // back.
        BusProvider.instance.bus.register(this);
        super.onRestart();


    }

    @Subscribe
    public void onSearchByImageFound(SearchByImageLoader.Event event) {
        // A null simg shows an error toast. An empty simg does nothing at all: no search starts,
        // and the upload indicator shown by pickImageResult stays visible.
        String simg = event.mSimg;
        if (simg == null) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        } else if (!simg.equals("")) {
            String query = event.mQuery;
            // This editor holds the new query. The separate editor on the next line resets paging
            // and is applied right away.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit().putString("search_query", query);
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("search_start", 0).putInt("search_page", 0).apply();
            // Putting null for a key is the same as removing it, so these lines drop values left
            // over from the previous search.
            editor.putString("ei", null);
            editor.putString("similar_image_prefix", null);
            editor.putString("similar_image_id", null);
            // The first editor clears this key and the second one sets it. They are applied in
            // that order, so the key ends up holding simg. The misspelled key must match whatever
            // reads it.
            editor.putString("search_by_iamge_simg", null);
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
            SharedPreferences.Editor editor1 = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor1.putInt("search_page", 0);
            editor1.putInt("search_start", 0);
            editor1.putString("ei", null);
            editor1.putString("search_by_iamge_simg", simg);
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor1);
            // With true, this wipes the provider, cancels any running task and starts a new one.
            prepareSearch(true);
        }
    }


    @Override
    public void onStop() {
        BusProvider.instance.bus.unregister(this);
        super.onStop();

    }

    /**
     * Sends an implicit broadcast with the "do_download" action and no extras.
     */
    public static void sendBroadcast(Context context) {
        Intent in = new Intent();
        in.setAction("do_download");
        context.sendBroadcast(in);
    }

    @Subscribe
    public void ImageSearchLoadFailEvent(SearchFailEvent event) {
        image_uploading.setVisibility(View.GONE);
        // The timeout layout holds the retry__ button, which calls retry().
        networkTimeout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when no permission had to be requested. Otherwise it asks for one of three
     * sets and returns false. Up to API 31 it asks for write storage, read storage and camera
     * under code 31. On API 32 it asks for camera and read storage, under code 32. From API 33 it
     * asks for camera and READ_MEDIA_IMAGES under code 33.
     */
    public boolean checkPermision()
    {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S){
            int flag=0,flag2 =0,flag3 = 0;
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                flag =1;
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                flag2=1;
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                flag3=1;
            }
            // If even one permission is missing, all three are requested together.
            if(flag!=0 || flag2!=0||flag3!=0){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                        31);
                return false;
            }
        }else {
            int flag3 = 0;
            //permission for camera
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                flag3=1;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                int flag =0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_MEDIA_IMAGES)
                        != PackageManager.PERMISSION_GRANTED) {
                    flag=1;
                }
                if (flag!=0 || flag3!=0){
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_MEDIA_IMAGES},
                            33);
                    return false;
                }

            }else {
                if (flag3!=0 || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},
                            32);
                    return false;
                }
            }

        }
        return true;

    }

    /**
     * Scales the image so its longer side equals maxSize, keeping the aspect ratio. For example,
     * 4000x3000 with maxSize 1000 gives a ratio of 1.333, so the result is 1000x750. A square
     * image takes the else branch and becomes maxSize by maxSize. Smaller images are scaled up the
     * same way.
     */
    public Bitmap getResizedBitmapp(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {


        // -1 is RESULT_OK. pickImageResult checks the result code again before doing anything.
        if (resultCode == -1 && requestCode == 3001)
        {
            pickImageResult(resultCode, data);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Subscribe
    public void onImageSearchLoadEvent(ImagesLoadedEvent event) {
        image_uploading.setVisibility(View.GONE);
        // Appends after any earlier pages rather than replacing them.
        addImageData(event.images);
    }
    @Subscribe
    public void onItemClickEvent(ItemClickEvent event) {
        // In action mode a tap toggles the item's selection, looked up by hash. Otherwise the tap
        // opens the detail screen at the tapped position.
        if (Actionmode){
            onItemClick(event.hash);
        }
        else{
            try {
                // This shares the adapter's list object, not a copy, so the detail screen reads
                // the same items by position.
                ResultCache.results = imageAdapter.items;
            } catch (Exception e) {
                e.getMessage();
            }
            int pos = event.position;

            Intent intent =
                    new Intent(Reverse_MainActivity.this, RevImageDetailActivity.class);


            intent.putExtra("currentPos", pos);


            // The result for code 901 is passed to super only.
            startActivityForResult(intent, 901);

        }
        
    }


    private void onItemClick(String hash) {
        // Counts the rows currently marked selected, so the 100-item limit can be checked before
        // selecting another.
        Cursor cursor = getApplicationContext().getContentResolver().query(
                ImgDataProvider.CONTENT_URI, null,
                "selected=?", new String[]{"1"}, null);
        List<ImageItem> selectedList;
        try {
            selectedList = CursorMapper.map(cursor);
        } finally {
            cursor.close();
        }

        ImageItem item = null;
        // Looks up the tapped row by hash and uses the first match. If there is no match, item
        // stays null and nothing changes.
        Cursor cursorHash = getApplicationContext().getContentResolver().query(
                ImgDataProvider.CONTENT_URI, null,
                "hash=?", new String[]{String.valueOf(hash)}, null);
        if (cursorHash != null) {
            try {
                ArrayList<ImageItem> list = (ArrayList<ImageItem>) CursorMapper.map(cursorHash);
                if (list.size() > 0)
                    item = list.get(0);
            } finally {
                cursorHash.close();
            }
        } else if (cursorHash != null)
            cursorHash.close();

        if (item != null) {
            // With 100 rows already selected, selecting one more shows a toast and returns.
            // Deselecting is always allowed, so the count can drop back below the limit.
            if (selectedList.size() >= 100 && !item.selected) {
                ToastUtil.show(getApplicationContext(),
                        getString(R.string.message_alert_select_count, 100),
                        2);
                return;
            } else
                item.selected = !item.selected;
            int selected = (item.selected) ? 1 : 0;
            Context appContext = getApplicationContext();
            ContentValues values = new ContentValues();
            values.put("selected", selected);
            // The provider row is updated first. updateData then mirrors the new flag into the
            // adapter, matching on src.
            appContext.getContentResolver().update(ImgDataProvider.CONTENT_URI, values,
                    "hash=?", new String[]{hash});
            updateData(item);
        }
    }
    /**
     * Scans the adapter for the first item with the same src, copies the selected flag onto it and
     * redraws only that cell. If nothing matches, nothing changes.
     */
    public void updateData(ImageItem item) {
        int i = 0, len = imageAdapter.items.size();

        for (; i < len; i++) {
            if (imageAdapter.items.get(i).src.equals(item.src)) {
                imageAdapter.items.get(i).selected = item.selected;
                imageAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    public void addImageData(List<ImageItem> data) {
        // An empty page shows a no-result toast. Nothing is appended or stored, and "ei" keeps its
        // previous value.
        if (data.size() == 0) {
            ToastUtil.show(getApplicationContext(),
                    getApplicationContext().getString(R.string.message_no_result),
                    2);
            return;
        }

        int lastPos = imageAdapter.items.size();
        imageAdapter.items.addAll(data);
        // notifyItemRangeInserted starts at the old size. For example, 30 items plus a page of 20
        // reports an insert at positions 30 to 49.
        imageAdapter.notifyItemRangeInserted(lastPos, data.size());

        // The first item's ei is saved for later requests. onSearchByImageFound clears it when a
        // new search begins.
        String ei = data.get(0).ei;
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        SharedPreferencesCompat.EditorCompat.getInstance().apply(pref.edit().putString("ei", ei));

        //store to db
        ContentValues[] values = new ContentValues[data.size()];
        for (int i = 0; i < data.size(); i++) {
            ImageItem objItem = data.get(i);
            ContentValues val = new ContentValues();
            val.put("imgurl", objItem.imgUrl);
            val.put("imgrefurl", objItem.imgRefUrl);
            val.put("usg", objItem.usg);
            val.put("h", objItem.height);
            val.put("w", objItem.width);
            val.put("sz", objItem.size);
            val.put("hl", objItem.hl);
            val.put("start", objItem.start);
            val.put("zoom", objItem.zoom);
            val.put("tbnid", objItem.tbnId);
            val.put("tbnh", objItem.tbnHeight);
            val.put("tbnw", objItem.tbnWidth);
            val.put("ei", objItem.ei);
            val.put("src", objItem.src);
            val.put("title", objItem.title);
            val.put("info", objItem.info);
            val.put("cite", objItem.cite);
            val.put("selected", (objItem.selected) ? 1 : 0);
            val.put("visible", (objItem.visible) ? 1 : 0);
            val.put("simg", objItem.simg);
            val.put("os", objItem.os);
            val.put("ity", objItem.ity);
            val.put("hash", objItem.hash);
            values[i] = val;
        }

        getApplicationContext().getContentResolver().bulkInsert(ImgDataProvider.CONTENT_URI, values);
    }





    public void doSearch() {
        // Deletes every stored row first, so selection counts and hash lookups only see results
        // from the new search.
        getContentResolver().delete(ImgDataProvider.CONTENT_URI, null, null);

        if (SearchController.task != null)
            SearchController.task.cancel();

        SearchController.start(this);
    }

    public void prepareSearch(boolean clearAll) {
        // With false, this does nothing.
        if (clearAll)
            doSearch();
    }
    @Subscribe
    public void onCheckUpdateEvent(SearchRequestEvent event) {
        // The next page loads only when a task exists, has completed and is no longer running.
        // With no task, nothing happens.
        boolean canSearchNextPage = (SearchController.task != null) ? SearchController.task.isComplete() : false;
        if (canSearchNextPage) {
            boolean isCompleted = (SearchController.task != null) ? !SearchController.task.isRunning() : true;
            if (isCompleted) {
                int count = (SearchController.task != null) ? SearchController.task.count() : 0;
                SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(this);
                int start = manager.getInt("search_start", 0);
                int page = manager.getInt("search_page", 0);
                SharedPreferences.Editor edit = manager.edit();
                // Advances the offset by the number of results the last task returned. For
                // example, start 0 with 20 results becomes start 20 and page 1.
                edit.putInt("search_start", start + count);
                edit.putInt("search_page", page + 1);
                SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
                SearchController.start(this);
            }
        }
    }

    public void retry() {
        // Same picker launch as the Search button, with the timeout layout hidden first.
        networkTimeout.setVisibility(View.GONE);
        try {

            imageAdapter.items.clear();
            ResultCache.results.clear();
            imageAdapter.notifyDataSetChanged();
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 3001);

        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            startActivityForResult(intent, 3001);
        }

    }


    private void pickImageResult(int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            appPref = new AppPref(this);
            RequestManager manager = Glide.with(getApplicationContext());
            RequestBuilder<Drawable> thumbnail = manager.load(data.getData());
            // Both callbacks return false, so Glide still applies the loaded image or the failure
            // to the target as usual.
            thumbnail = thumbnail.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException logException, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

            });
            RequestManager requestManager = Glide.with(this);
            RequestBuilder<Drawable> thumbnail1 = requestManager.load(data.getData());
            // The same URI is loaded through an activity-scoped request and set as the thumbnail
            // of the application-scoped one before the result is shown in search_id.
            thumbnail = thumbnail.thumbnail(thumbnail1);
            thumbnail.into(search_id);


            image_uploading.setVisibility(View.VISIBLE);

            // The answer comes back as a SearchByImageLoader.Event, handled by
            // onSearchByImageFound.
            SearchByImageLoader.load(getApplicationContext(), data.getData());
        }
    }




    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] ints) {
        super.onRequestPermissionsResult(i, strings, ints);
        // Request codes 31, 32 and 33 match the sets asked for in checkPermision. The index into
        // ints follows the order of the permission array that was requested.
        switch(i)
        {
            case 31:
                // a denied first (write storage) permission is accepted as long as the other two are granted
                if (ints.length > 0 && (ints[0] != PackageManager.PERMISSION_GRANTED
                        ? ints[1] == PackageManager.PERMISSION_GRANTED && ints[2] == PackageManager.PERMISSION_GRANTED
                        : ints[0] == PackageManager.PERMISSION_GRANTED && ints[1] == PackageManager.PERMISSION_GRANTED
                        && ints[2] == PackageManager.PERMISSION_GRANTED)
                ) {
                    edit.putBoolean("PERMISSISON", true);
                } else {
                    edit.putBoolean("PERMISSISON", false);
                }
                break;
            case 32:
                // Code 32 asks for camera, then read storage, so both results must be granted.
                if (ints.length > 0 && ints[0] == PackageManager.PERMISSION_GRANTED && ints[1] == PackageManager.PERMISSION_GRANTED) {
                    edit.putBoolean("PERMISSISON", true);
                } else {
                    edit.putBoolean("PERMISSISON", false);
                }
                break;
            case 33:
                // Code 33 asks for camera and then READ_MEDIA_IMAGES, and both must be granted.
                if (ints.length > 0 && ints[0] == PackageManager.PERMISSION_GRANTED &&
                        ints.length > 0 && ints[1] == PackageManager.PERMISSION_GRANTED) {
                    edit.putBoolean("PERMISSISON", true);
                } else {
                    edit.putBoolean("PERMISSISON", false);
                }
                break;
            default:
                // Unknown codes return without writing the flag.
                return;

        }
        // The flag goes into the APP_PREF_KEY preferences through the editor created in onCreate.
        edit.apply();
        edit.commit();
    }







}
