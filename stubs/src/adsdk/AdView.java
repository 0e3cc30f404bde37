// Stands in for the Google Mobile Ads SDK (served only by a registry these machines cannot reach): an ad view that shows a plain
// placeholder. Without network, load() always answers: onAdLoaded reaches the listener set at that time.
package adsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.LTGRAY);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Every unit shows the same placeholder here. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void load(AdLoadRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }
}
