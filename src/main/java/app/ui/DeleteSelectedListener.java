/*
 * When the dialog button is pressed, deletes the downloaded images at the positions the activity
 * has selected. It then leaves selection mode, restores the header colors and refreshes the grid.
 */
package app.ui;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.View;

import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.DownloadedImageActivity;

import java.io.File;
import java.util.Collections;

public class DeleteSelectedListener implements DialogInterface.OnClickListener {
    public final DownloadedImageActivity activity;
    public DeleteSelectedListener(DownloadedImageActivity downloadedImageActivity) {
        activity = downloadedImageActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.selectedPositions.size() > 0) {
            // Sorting descending means each removal shifts only entries after it, so the smaller
            // positions still to come stay valid. In ascending order, removing 2 and then 5 would
            // take out the item first at 6.
            Collections.sort(activity.selectedPositions);
            Collections.reverse(activity.selectedPositions);
            for (Integer num : activity.selectedPositions) {
                if ((new File(DownloadedImageActivity.downloadedImages.get(num).getAbsolutePath())).delete()) {
                    // An entry leaves the list only when its file was actually deleted, so a
                    // failed delete stays visible.
                    DownloadedImageActivity.downloadedImages.remove(num.intValue());
                }
            }

            activity.recyclerView.getAdapter().notifyDataSetChanged();
            // Leaving action mode also resets the back button tint and the title text to the
            // primary color.
            activity.inActionMode = false;
            activity.selectedPositions.clear();
            activity.backButton.setColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            activity.titleView.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            activity.recyclerView.getAdapter().notifyDataSetChanged();

            // Hides the long-press hint once no files remain.
            if (DownloadedImageActivity.downloadedImages.size() <= 0) {
                activity.defaultMsgView.setVisibility(View.GONE);
            }
        }
    }
}
