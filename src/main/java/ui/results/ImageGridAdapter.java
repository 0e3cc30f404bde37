/*
 * Adapts a list of ImageData_old into a grid of image cells followed by one progress footer. The
 * footer sits at the index just past the last item, so the row count is items.size() + 1, and a
 * null list yields only the footer at 0. Image cells load their URL with Glide and report taps to
 * the listener by adapter position. The footer spans all columns, and its animation follows
 * showProgress.
 */
package ui.results;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;

import free.reverse.Image.search.imagesearch.searchbyimage.CustomWidget.AdjustableImageView;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.ImageData_old;
import free.reverse.Image.search.imagesearch.searchbyimage.R;
import listeners.ImageClickListener;

import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<ImageData_old> items;
    public ImageClickListener listener;
    public Context context;
    /**
     * True hides the footer animation and false shows it, as onBindViewHolder reads it; starting
     * at true keeps it hidden until changed.
     */
    public boolean showProgress=true;
    @SuppressLint("CheckResult")
    public ImageGridAdapter(ArrayList<ImageData_old> items, Context context, ImageClickListener imgClickListener) {
        this.listener = imgClickListener;
        this.items = items;
        this.context = context;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        // This rebinds only the footer.
        notifyItemChanged(footerPosition());
    }

    /**
     * The footer follows the items: index items.size(), or 0 for a null list.
     */
    private int footerPosition() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer: 3 items give 4 rows, with images at 0 to 2 and the footer
        // at 3, while a null list gives 1 row, only the footer.
        return footerPosition() + 1;
    }

    // the last position holds the progress footer
    @Override
    public int getItemViewType(int position) {
        // Type 1 selects the progress footer in onCreateViewHolder, and type 2 an image cell.
        if (position == footerPosition())
            return 1;
        return 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == 1) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.progress_item_holder, viewGroup, false);
            return new ProgressHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.image_holder, viewGroup, false);
            return new ImageHolder(view);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Cancels any animation still set on the image view each time a cell is attached; the
        // footer holder is skipped.
        if (holder instanceof ImageHolder)
            ((ImageHolder) holder).imageView.clearAnimation();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof ImageHolder) {
            // Image cells exist only at indices below items.size(), so this get stays in range and
            // is never reached with a null list.
            ImageData_old imageData = items.get(i);
            ImageHolder imageHolder = (ImageHolder) holder;
            // The source dimensions are set on the view before the load starts.
            imageHolder.imageView.originalWidth = imageData.width;
            imageHolder.imageView.originalHeight = imageData.height;
            RequestBuilder<Drawable> transition = Glide.with(context).load(imageData.imageUrl);
            transition = transition.placeholder(R.drawable.default_image);
            transition = transition.priority(Priority.HIGH);
            transition.into(imageHolder.imageView);
        } else {
            ProgressHolder progressHolder = (ProgressHolder) holder;
            // New full-span params on every bind stretch the footer over all grid columns,
            // whatever params it was inflated with.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT,
                    StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            progressHolder.itemView.setLayoutParams(params);
            progressHolder.progressBar.setVisibility(showProgress?View.GONE:View.VISIBLE);
        }
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        public AdjustableImageView imageView;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageData);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the holder's current adapter position, not a fixed index, so the
                    // value follows later insertions and removals.
                    listener.openDetail(getAdapterPosition());
                }
            });
        }
    }

    public class ProgressHolder extends RecyclerView.ViewHolder {
        public LottieAnimationView progressBar;

        public ProgressHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);

        }
    }
}
