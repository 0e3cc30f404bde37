// Stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView), a zoomable ImageView that no
// served registry offers: here a plain image view that shows the image without zooming.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
