/*
 * Extends the image grid with a full-width header at position 0 that shows one selected image. The
 * parent's image cells and progress footer follow, shifted down one position. Counting, view types
 * and binding each apply that one-position offset before delegating to ImageGridAdapter. The
 * header's buttons download, share, or open related or full views through the shared listener.
 */
package ui.results;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.ImageData_old;
import free.reverse.Image.search.imagesearch.searchbyimage.R;
import listeners.ImageClickListener;
import app.search.DownloadImageTask;
import app.ui.DetailFragment;
import utils.ShareHelper;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailAdapter extends ImageGridAdapter {
    /**
     * Image shown in the header; its oImageUrl, imageUrl and getMimetype() feed the load, download
     * and share paths.
     */
    public ImageData_old currentImage;
    public Activity activity;
    public DetailFragment fragment;

    @SuppressLint("CheckResult")
    public ImageDetailAdapter(Activity activity, ImageData_old imageData, ArrayList<ImageData_old> items, Context context, DetailFragment fragment, ImageClickListener imgClickListener) {
        super(items, context, imgClickListener);
        this.currentImage = imageData;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // With 4 items the parent counts 5 (items plus footer), so this returns 6: header at 0,
        // items at 1 to 4, and the footer at 5, which getItemViewType maps to parent index 4.
        return super.getItemCount() + 1;
    }

    // position 0 holds the detail header, the grid items follow shifted by one
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 3;
        // Subtracting one maps back to parent indices, so the parent's footer check (items.size(),
        // or 0 for a null list) still holds.
        return super.getItemViewType(position - 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == 3) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.image_detail_holder, viewGroup, false);
            return new DetailHolder(view);
        }else {
            return super.onCreateViewHolder(viewGroup,i);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof DetailHolder) {
            DetailHolder imageHolder = (DetailHolder) holder;
            // Only this full-size request carries ImageLoadListener, so the header progress bar
            // hides when the full image finishes or fails, not when the thumbnail arrives.
            RequestBuilder<Drawable> request = Glide.with(context).load(currentImage.oImageUrl);
            request = request.placeholder(R.drawable.default_image);
            request = request.listener(new ImageLoadListener(imageHolder));
            request = request.thumbnail(Glide.with(context).load(currentImage.imageUrl));
            request.into(imageHolder.imageView);
        }else {
            // Grid cells and the footer are bound at i - 1, so position 1 binds item 0. Grid taps
            // still report getAdapterPosition(), which here includes the header offset.
            super.onBindViewHolder(holder,i-1);
        }
    }

    public interface FetchMore extends ImageClickListener {
        void onFetch();
    }

    public class DetailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public ProgressBar progressBar;
        public LinearLayout downloadButton,shareButton;
        public RelativeLayout relatedButton;

        public DetailHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageData);
            progressBar = itemView.findViewById(R.id.progressBar);
            downloadButton = itemView.findViewById(R.id.download);
            shareButton = itemView.findViewById(R.id.share);
            relatedButton= itemView.findViewById(R.id.relatedImage);
            downloadButton.setOnClickListener(this::onClick);
            shareButton.setOnClickListener(this::onClick);
            relatedButton.setOnClickListener(this::onClick);
            imageView.setOnClickListener(this::onClick);
            // The cast holds only when the RecyclerView is laid out by a
            // StaggeredGridLayoutManager; full span stretches the header across all columns.
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.setFullSpan(true);
            itemView.setLayoutParams(params);
        }

        @Override
        public void onClick(View v) {
            // A fresh builder on each click, so each case's path starts empty.
            StringBuilder sb= new StringBuilder();
            switch (v.getId()) {
                case R.id.download:
                    // The download runs only when the fragment's check returns true; otherwise the
                    // click does nothing.
                    if (fragment.methodRequiresTwoPermission()) {
                        // Saves into the storage directory under a name built from the current
                        // time in milliseconds, so successive downloads get distinct names.
                        new DownloadImageTask(context, ShareHelper.requestCode, activity).execute(currentImage.oImageUrl, sb.append(ShareHelper.getStorageDir()).append(File.separator).append("image_").append(System.currentTimeMillis()).append(".").append(currentImage.getMimetype()).toString());
                    }
                    break;
                case R.id.share:
                    // Sharing uses request code 0 and the save directory with the fixed name
                    // image_1, so every share targets the same file path.
                    new DownloadImageTask(context, 0, activity).execute(currentImage.oImageUrl, sb.append(ShareHelper.getSaveDirectory(context)).append(File.separator).append("image_").append("1").append(".").append(currentImage.getMimetype()).toString());
                    break;
                case R.id.relatedImage:
                    // Header actions pass -2 or -1 instead of a grid position, which lets the
                    // listener tell them apart from cell taps.
                    listener.openDetail(-2);
                    break;
                case R.id.imageData:
                    listener.openDetail(-1);
                    break;
            }
        }
    }
}
