/*
 * Routes a click on one of a MessageDialog's two buttons to that dialog's ButtonListener: type 0
 * calls onConfirm, and every other value calls onCancel.
 */
package app.ui;

import android.view.View;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.MessageDialog;

public final class ActionClickListener implements View.OnClickListener {

    public final int type;
    public final MessageDialog host;

    public ActionClickListener(MessageDialog messageDialog, int type) {
        this.type = type;
        this.host = messageDialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0: {
                // The listener is read from the host when the click happens, so one set after
                // construction still gets the click; with none set, the click does nothing.
                MessageDialog.ButtonListener buttonListener = host.listener;
                if (buttonListener != null) {
                    buttonListener.onConfirm();
                }
                break;
            }
            default: {
                MessageDialog.ButtonListener buttonListener = host.listener;
                if (buttonListener != null) {
                    buttonListener.onCancel();
                }
                break;
            }
        }
    }
}
