/*
 * Supplies one DetailFragment page per image, each created with the search options and its own
 * image in its arguments. It also records which page fragments are currently instantiated, keyed
 * by position.
 */
package ui.results;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.ImageData_old;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.SearchOptions;
import app.ui.DetailFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    public ArrayList<ImageData_old> images;
    public SearchOptions searchOptions;
    /**
     * Holds live pages only: a page is added when instantiated and dropped before the superclass
     * destroys it.
     */
    public HashMap<Integer, DetailFragment> fragments = new HashMap<>();
    public ImagePagerAdapter(FragmentManager fm, ArrayList<ImageData_old> images, SearchOptions searchOptions) {
        super(fm);
        this.images = images;
        this.searchOptions = searchOptions;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass returns the existing fragment for this position or builds one through
        // getItem. getItem makes only DetailFragment, so the cast holds.
        DetailFragment f = (DetailFragment) super.instantiateItem(container, position);
        fragments.put(position, f);
        return f;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Fragment getItem(int position) {
        ImageData_old item = images.get(position);
        Fragment frgment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchOption", searchOptions);
        bundle.putParcelable("googleSearchResult", item);
        frgment.setRetainInstance(true);
        frgment.setArguments(bundle);
        return frgment;
    }

    public int getItemPosition(
            @NonNull Object object) {
        // POSITION_NONE marks every page as changed, so after notifyDataSetChanged each page is
        // destroyed and rebuilt from the current images.
        return POSITION_NONE;
    }

}
