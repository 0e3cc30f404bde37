/*
 * Dismisses the start activity's exit dialog, then uses finishAffinity to finish this activity and
 * those below it that share its affinity.
 */
package app.ui;

import android.view.View;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.start_activity;

public class StartExitListener implements View.OnClickListener {

    public final start_activity activity;

    public StartExitListener(start_activity startActivity) {
        activity=startActivity;
    }

    @Override
    public void onClick(View view) {
        activity.exitDialog.dismiss();
        activity.finishAffinity();
    }
}
