/*
 * Requests the main screen's next search page while scrolling, once the user nears the end of the
 * grid or the activity's returnedFromDetail equals 1.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.MainActivity;

public class PaginationScrollListener extends RecyclerView.OnScrollListener {
public final MainActivity activity;
   public PaginationScrollListener(MainActivity mainActivity) {
       this.activity=mainActivity;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

    }

    /**
     * Guards the gap between a request and its results: set when a search starts and cleared once
     * the item count grows past previousCount.
     */
    public boolean loading = false;
    public int previousCount = 0;

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (activity.loading) {
            return;
        }
        if (activity.images.size() > 0) {
            int totalItemCount = activity.layoutManager.getItemCount();
            int visibleItemCount = activity.layoutManager.getChildCount();
            int firstVisibleItemPosition = activity.layoutManager.findFirstVisibleItemPositions(null)[0];

            if (loading && totalItemCount > previousCount) {
                loading = false;
                previousCount = totalItemCount;
            }


            // By precedence, returnedFromDetail == 1 fires regardless of loading. Otherwise, 12
            // visible items from position 60 of 100 give 72 >= 70, so a page loads; position 0
            // never qualifies.
            if (!loading && (visibleItemCount + firstVisibleItemPosition >= (totalItemCount - 30) && firstVisibleItemPosition != 0)||activity.returnedFromDetail==1) {

                activity.returnedFromDetail=0;
                loading = true;
                activity.search();

            }
        }

    }
}
