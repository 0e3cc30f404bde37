package ui.results;

import android.view.View;

import t0.j_2;

/**
 * Both callbacks hide the header's progress bar, so it goes away whether the load fails or
 * succeeds. Both return false.
 */
public class ImageLoadListener implements r0.e_2 {
        public final ImageDetailAdapter.DetailHolder holder;

        public ImageLoadListener(ImageDetailAdapter.DetailHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean a(Exception e, Object model, j_2 target, boolean isFirstResource) {
            String url = (String) model;
            holder.progressBar.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean b(Object resource, Object model, j_2 target, boolean isFromMemoryCache, boolean isFirstResource) {
            j0.b_2 imageResource = (j0.b_2) resource;
            String url = (String) model;
            holder.progressBar.setVisibility(View.GONE);
            return false;
        }
    }
