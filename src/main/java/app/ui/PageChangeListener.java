package app.ui;

import androidx.viewpager.widget.ViewPager;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.DownloadedImagpagerActivity;

/**
 * Keeps the "i/n" title of the saved-image pager in step with the page on screen.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final DownloadedImagpagerActivity activity;

    public PageChangeListener(DownloadedImagpagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.updatePageTitle(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
