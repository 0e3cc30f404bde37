/*
 * Only dismisses the start activity's exit dialog and leaves the activity running.
 */
package app.ui;

import android.view.View;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.start_activity;

public class StartSheetCloseListener implements View.OnClickListener  {

    public final start_activity activity;

    public StartSheetCloseListener(start_activity startActivity) {
        activity=startActivity;
    }

    @Override
    public void onClick(View view) {
        activity.exitDialog.dismiss();
    }
}
