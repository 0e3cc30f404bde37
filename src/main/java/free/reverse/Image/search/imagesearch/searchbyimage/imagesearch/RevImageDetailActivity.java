/*
 * Shows the cached search results in a swipeable pager that opens at the position passed in the
 * intent, with a title of size and name for each page. The download button checks the runtime
 * permissions for the device's SDK level. When they are already granted, it inserts a task row and
 * one image row into ImgDataProvider, shows a toast and starts ImageDownloadService with the task
 * id and the saved search query. When they are not, it only issues a request.
 * onRequestPermissionsResult records the outcome in preferences and starts no download, so the
 * user must tap again. Each page loads its image through Picasso and falls back to Glide on error.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.imagesearch;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import utils.ShareHelper;

import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.HackyViewPager;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.SearchOptions;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.provider.ImgDataProvider;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.services.ImageDownloadService;

import app.ui.FinishClickListener;

import cache.ResultCache;

import java.util.List;

import model.ImageItem;

import util.ToastUtil;

public class RevImageDetailActivity extends AppCompatActivity {
    /**
     * The static ResultCache.results list itself, handed to the adapter as the same reference; the
     * title listener and the buttons index into it by pager position.
     */
    public List<ImageItem> images;
    /**
     * Opening page, taken from the "currentPos" extra and 0 when that extra is absent.
     */
    public int currentPosition = DEFAULT_INDEX;
    public HackyViewPager viewPager;
    public final static int DEFAULT_INDEX = 0;
    public TextView titleView;
    public RelativeLayout downloadButton, shareButton;
    /**
     * Editor on "APP_PREF_KEY". onRequestPermissionsResult replaces it before writing the
     * permission outcome.
     */
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rev_activity_image_detail);
        SharedPreferences prefs = getSharedPreferences("APP_PREF_KEY", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        if (getIntent() != null) {
            SearchOptions searchOptions = (SearchOptions)
                    getIntent().getSerializableExtra("searchOption");
            currentPosition = getIntent().getIntExtra("currentPos", 0);
            // images comes from the cache, not from the intent, so the cache must still hold the
            // list that currentPos was chosen from.
            images = ResultCache.results;
        }

        titleView = findViewById(R.id.title);
        ImageView backButton = findViewById(R.id.back_main);
        backButton.setOnClickListener(new FinishClickListener(this));
        downloadButton = findViewById(R.id.download);
        shareButton = findViewById(R.id.share);
        viewPager = findViewById(R.id.viewPagerMain);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this, images);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        ViewPager.OnPageChangeListener titleListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Do nothing.
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing.
            }

            @Override
            public void onPageSelected(int position) {
                // Skips any position past the end of the list, leaving the title unchanged.
                // Example: width 800, height 600 and title "Cat" give the text "800X600-Cat".
                if (images.size() > position) {
                    ImageItem currentImage = images.get(position);
                    titleView.setText(currentImage.title);
                    String title = currentImage.width + "X" + currentImage.height +
                            "-" + currentImage.title;
                    titleView.setText(title);
                }
            }
        };
        viewPager.addOnPageChangeListener(titleListener);
        // The listener hears only later page changes, so the opening page's title is set through
        // it here.
        titleListener.onPageSelected(currentPosition);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page shown now, not the opening page, picks the image, because
                // getCurrentItem indexes images directly.
                onDownloadClick(images.get(viewPager.getCurrentItem()), viewPager.getCurrentItem());

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick(images.get(viewPager.getCurrentItem()), viewPager.getCurrentItem());
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Returns result code 901 together with the intent that started this activity, extras
        // included.
        setResult(901, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick
    public void onDownloadClick(final ImageItem imageInfo, int position) {
        boolean permissionGranted = false;

        // Up to API 31 (S), write storage, read storage and camera must all be granted. Any single
        // denial requests all three under code 31.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            boolean writeStorageDenied = ContextCompat.checkSelfPermission(RevImageDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            boolean readStorageDenied = ContextCompat.checkSelfPermission(RevImageDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            boolean cameraDenied = ContextCompat.checkSelfPermission(RevImageDetailActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;

// Check if any permission is denied
            if (writeStorageDenied || readStorageDenied || cameraDenied) {
                ActivityCompat.requestPermissions(
                        RevImageDetailActivity.this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        },
                        31
                );
            } else {
                permissionGranted = true;
            }

        } else {
            // Above SDK 31, camera is always required. SDK 33 and up adds READ_MEDIA_IMAGES under
            // code 33, while SDK 32 adds read storage under code 32.
            boolean cameraDenied = ContextCompat.checkSelfPermission(RevImageDetailActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int readMediaImages = ContextCompat.checkSelfPermission(RevImageDetailActivity.this, Manifest.permission.READ_MEDIA_IMAGES);
                boolean readMediaImagesDenied = readMediaImages != PackageManager.PERMISSION_GRANTED;

                // Check permissions for Android 13 and above
                if (!readMediaImagesDenied && !cameraDenied) {
                    permissionGranted = true;
                } else {
                    ActivityCompat.requestPermissions(
                            RevImageDetailActivity.this,
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_MEDIA_IMAGES
                            },
                            33
                    );
                }
            } else {
                // Check permissions for Android versions below 13
                boolean readStorageDenied = ContextCompat.checkSelfPermission(RevImageDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
                if (!cameraDenied && !readStorageDenied) {
                    permissionGranted = true;
                } else {
                    ActivityCompat.requestPermissions(
                            RevImageDetailActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                            32
                    );
                }
            }
        }

        if (permissionGranted) {
            Context context = getApplicationContext();
            // The task row starts with status 0. Its id ties together the image row, the service
            // intent and this download.
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", 0);
            // The provider must return a Uri whose last segment is numeric. A null Uri or a
            // non-numeric segment throws here. For example, a Uri ending in /17 gives taskId 17.
            Uri uri = context.getContentResolver().insert(ImgDataProvider.TASK_URI, contentValues);
            long taskId = Long.parseLong(uri.getLastPathSegment());

            // An array of one element, so bulkInsert adds exactly one image row. It carries the
            // task id, this item's URLs and ids, status 0 and a null uri.
            ContentValues[] imageValues = new ContentValues[1];
            for (int i = 0; i < imageValues.length; i++) {
                imageValues[i] = new ContentValues();
                imageValues[i].put("task_id", taskId);
                imageValues[i].put("url", imageInfo.imgUrl);
                imageValues[i].put("base_url", imageInfo.imgRefUrl);
                imageValues[i].put("image_id", imageInfo.tbnId);
                imageValues[i].put("status", 0);
                imageValues[i].put("ity", imageInfo.ity);
                imageValues[i].put("uri", (String) null);
            }
            context.getContentResolver().bulkInsert(ImgDataProvider.IMAGE_URI, imageValues);

            ToastUtil.show(ShareHelper.getInstance(), context.getString(R.string.menu_save_external_storage));

            Intent intent = new Intent(getApplicationContext(), ImageDownloadService.class);
            intent.putExtra(ImageDownloadService.EXTRA_TASK_ID, taskId);

            // The query comes from default preferences under "search_query". When no query is
            // saved, the extra is put as null.
            String query = null;
            Context ctx = getApplicationContext();
            if (ctx != null) {
                query = PreferenceManager.getDefaultSharedPreferences(ctx)
                        .getString("search_query", null);
            }
            intent.putExtra(ImageDownloadService.EXTRA_QUERY, query);
            startService(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SharedPreferences prefs = getSharedPreferences("APP_PREF_KEY", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        switch (requestCode) {
            case 31:
                // The write-storage result is not required
                if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    this.prefsEditor.putBoolean("PERMISSISON", true);
                    break;
                } else {
                    this.prefsEditor.putBoolean("PERMISSISON", false);
                    break;
                }
            case 32:
                // Index 0 is camera and index 1 read storage.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    this.prefsEditor.putBoolean("PERMISSISON", false);
                    break;
                }
                this.prefsEditor.putBoolean("PERMISSISON", true);
                break;
            case 33:
                // Code 33 results are in the order camera, then READ_MEDIA_IMAGES, and both must
                // be granted for true.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    this.prefsEditor.putBoolean("PERMISSISON", false);
                    break;
                }
                this.prefsEditor.putBoolean("PERMISSISON", true);
                break;
            default:
                return;
        }
        this.prefsEditor.apply();
        this.prefsEditor.commit();
    }

    /**
     * Pager adapter for image details viewer.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        public LayoutInflater inflater;
        /**
         * The same list as the activity's images, so the page count here matches the indexes the
         * activity uses.
         */
        public List<ImageItem> images;

        public ImagePagerAdapter(Context context, List<ImageItem> images) {
            this.images = images;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Casts to RelativeLayout, so the root of rev_pager_item must be a RelativeLayout;
            // isViewFromObject makes the same cast.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Inflated without attaching; addView below attaches it, and the same view is returned
            // as the page's key object.
            View itemView = inflater.inflate(R.layout.rev_pager_item, container, false);
            final PhotoView photoView = itemView.findViewById(R.id.fullImageView);
            // Picasso is tried first. Only when it fails is the image reloaded through
            // Glide, with the src thumbnail as the thumbnail.
            Picasso.with(getApplicationContext()).
                    load(RevImageDetailActivity.this.images.get(position).imgUrl).
                    placeholder(R.drawable.default_image).
                    into(photoView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // Glide retries the same imgUrl. The src thumbnail request below can
                            // still fill the view while the full image loads.
                            RequestBuilder<Drawable> request =
                                    Glide.with(getApplicationContext()).
                                            load(RevImageDetailActivity.this.images.get(position).imgUrl);
                            request = request.placeholder(R.drawable.default_image);
                            request = request.listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false from both methods leaves the result to
                                    // Glide, which updates the target as it would without a
                                    // listener.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            });
                            // The thumbnail loads the item's src and is shown first if it arrives
                            // before the full image.
                            request = request.thumbnail(
                                    Glide.with(getApplicationContext()).
                                            load(RevImageDetailActivity.this.images.get(position).src)
                            );
                            request.into(photoView);
                        }
                    });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // A page matches when the view is the very item that instantiateItem returned for it.
            return view == ((RelativeLayout) object);
        }
    }
}
