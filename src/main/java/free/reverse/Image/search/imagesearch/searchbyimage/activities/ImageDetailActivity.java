/*
 * Pages through image results in a ViewPager, starting at a position passed in the launching
 * intent. The images come from the static list ImageDataStore.images, not from the intent, so that
 * list must already be filled when this screen opens. Only the search options and the start index
 * travel as extras. Each page change rewrites the title line from the image at that index and asks
 * the current page's adapter to redraw with its progress flag set. Back returns result code 901
 * with the launching intent, and a permission handler saves a granted flag in shared preferences.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.ImageData_old;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.SearchOptions;
import free.reverse.Image.search.imagesearch.searchbyimage.R;

import app.ui.DetailFragment;
import app.ui.FinishClickListener;

import data.ImageDataStore;

import ui.results.ImagePagerAdapter;

import java.util.ArrayList;

public class ImageDetailActivity extends AppCompatActivity
{
    public static final int DEFAULT_POSITION = 0;
    public SearchOptions searchOptions;
    public SharedPreferences.Editor prefsEditor;
    @SuppressLint("StaticFieldLeak")
    public ViewPager viewPager;
    /**
     * Start index from the "currentPos" extra, 0 when the extra is missing.
     */
    public int currentPos = 0;
    public ImagePagerAdapter pagerAdapter;
    /**
     * Replaced in onCreate by the store's list object itself, so both names refer to one list
     * afterwards.
     */
    public ArrayList<ImageData_old> imageList = new ArrayList();
    public TextView titleView;

    /**
     * Indexes the adapter's fragments list with the pager's current item, so that list must hold
     * an entry at that position.
     */
    public DetailFragment getCurrentFragment() {
        return pagerAdapter.fragments.get(viewPager.getCurrentItem());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_detail);

        if (getIntent() != null) {
            searchOptions = (SearchOptions) getIntent().getSerializableExtra("searchOption");
            currentPos = getIntent().getIntExtra("currentPos",0);
            // Assigns a reference, so later changes to ImageDataStore.images are seen through
            // imageList too.
            imageList = ImageDataStore.images;

        }


        viewPager = findViewById(R.id.detail_view_pager);
        titleView = findViewById(R.id.title);
        ImageView back=findViewById(R.id.back_main);
        back.setOnClickListener(new FinishClickListener(ImageDetailActivity.this));
        // The adapter is attached before setCurrentItem so that the jump to currentPos has pages
        // to land on.
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageList, searchOptions);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPos);

        // The page listener is added only after setCurrentItem, so it does not fire for the start
        // page, and the title for that page is set here by hand.
        updateTitle(currentPos);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                updateTitle(position);
                // Skips the redraw when the current position has no fragment yet or that fragment
                // has no adapter yet, either of which would otherwise throw on the calls below.
                if (getCurrentFragment() != null && getCurrentFragment().adapter != null)
                {
                    getCurrentFragment().adapter.setShowProgress(true);
                    getCurrentFragment().adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A position at or past the list's size leaves the title as it was. The text shown ends as
     * width, "X", height, "-", openUrl, for example 800X600-followed by the image's open URL.
     */
    public final void updateTitle(int position) {
        if (imageList.size() > position) {
            ImageData_old data = imageList.get(position);
            titleView.setText(data.title);
            String desc = data.width + "X" + data.height + "-" + data.openUrl;
            titleView.setText(desc);
        }
    }

    @Override
    public void onBackPressed() {
        // Sets result code 901 and hands back the same intent this screen was started with, then
        // closes as usual.
        setResult(901, getIntent());
        super.onBackPressed();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Same preferences file and "PERMISSISON" key that Policy_Clarification writes, so either
        // screen's result lands in one flag.
        SharedPreferences prefs = getSharedPreferences("APP_PREF_KEY", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Only request codes 31, 32 and 33 write "PERMISSISON"; any other code returns before
        // apply. Code 31 reads three results, 32 and 33 read two.
        switch (requestCode) {

            case 31:
                // Storage read/write may be granted without the first result
                if (grantResults.length > 0
                        && ((grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                        || (grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED))) {

                    prefsEditor.putBoolean("PERMISSISON", true);

                } else {

                    prefsEditor.putBoolean("PERMISSISON", false);
                }
                break;

            case 32:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    prefsEditor.putBoolean("PERMISSISON", true);
                }
                else {
                    prefsEditor.putBoolean("PERMISSISON", false);

                }
                break;
            case 33:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    prefsEditor.putBoolean("PERMISSISON", true);
                }
                else {
                    prefsEditor.putBoolean("PERMISSISON", false);

                }
                break;
            default:
                return;
        }
        // apply queues an asynchronous write and commit writes synchronously, and both store the
        // same edit.
        prefsEditor.apply();
        prefsEditor.commit();
    }
}
