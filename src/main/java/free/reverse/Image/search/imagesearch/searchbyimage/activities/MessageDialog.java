/*
 * A confirm/cancel dialog with a title and a message. Both buttons start hidden. Callers fill the
 * text views, make visible the buttons they need and assign listener before show. Each click is
 * passed on to that listener.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

public class MessageDialog extends Dialog {
    public TextView titleView, messageView, confirmButton, cancelButton;
    public ButtonListener listener;

    public MessageDialog(Context context) {
        super(context);
        // Requested before setContentView, because window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_message);
        // Neither back nor a touch outside closes it, so a button handler has to call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        titleView = findViewById(R.id.txtTitle);
        messageView = findViewById(R.id.txtMessage);
        confirmButton = findViewById(R.id.txtConfirm);
        cancelButton = findViewById(R.id.txtCancel);
        confirmButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        // A click while listener is null does nothing and leaves the dialog open.
        confirmButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });

        cancelButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public interface ButtonListener {
        void onConfirm();

        void onCancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
