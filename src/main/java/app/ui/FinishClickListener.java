/*
 * Finishes one of three activities on click. The constructor used sets kind (0 history, 1 image
 * detail, 2 reverse-image detail) and stores the activity, and onClick casts it back by that kind
 * before finishing it.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.HistoryActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.ImageDetailActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.RevImageDetailActivity;

public final class FinishClickListener implements View.OnClickListener {

    public final Object target;
    public final int kind;

    public FinishClickListener(HistoryActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public FinishClickListener(ImageDetailActivity activity) {
        this.kind = 1;
        this.target = activity;
    }

    public FinishClickListener(RevImageDetailActivity activity) {
        this.kind = 2;
        this.target = activity;
    }


    @Override
    public final void onClick(View v) {

        switch (this.kind) {
            case 0: {
                Activity activity = (HistoryActivity) this.target;
                activity.finish();
                break;
            }
            case 1: {
                Activity activity = (ImageDetailActivity) this.target;
                activity.finish();
                break;
            }
            // Kind 2 lands here; each constructor pairs its kind with its own activity type, so
            // the cast matches.
            default: {
                Activity activity = (RevImageDetailActivity) this.target;
                activity.finish();
                break;
            }
        }
    }
}
