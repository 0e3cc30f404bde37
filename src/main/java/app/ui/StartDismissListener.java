/*
 * Dialog button handler that dismisses the dialog and then finishes the start activity it was
 * built with.
 */
package app.ui;

import android.content.DialogInterface;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.start_activity;

public class StartDismissListener implements DialogInterface.OnClickListener {

    public final start_activity activity;

    public StartDismissListener(start_activity startActivity) {
        this.activity=startActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.finish();
    }
}
