package ui.results;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hides the detail header's progress bar once a Glide load ends, whether it succeeded or failed.
 */
public class ImageLoadListener implements RequestListener<Drawable> {
        public final ImageDetailAdapter.DetailHolder holder;

        public ImageLoadListener(ImageDetailAdapter.DetailHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // The model is cast to String, so the request must load from a String URL.
            String url = (String) model;
            holder.progressBar.setVisibility(View.GONE);
            // Returning false in both callbacks leaves the event unconsumed, so Glide still
            // applies its normal error handling or sets the drawable on the target.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            Drawable imageResource = resource;
            String url = (String) model;
            holder.progressBar.setVisibility(View.GONE);
            return false;
        }
    }
