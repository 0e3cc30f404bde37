/*
 * Binds ImageItem results to a RecyclerView grid of AdjustableImageView cells and loads each one
 * through Glide. The holder's click listener reads the adapter position when the tap happens and
 * posts an ItemClickEvent on BusProvider with that position and the item's hash. The list is
 * public and is filled from outside. The adapter itself never calls a notify method, so whoever
 * changes items must tell the RecyclerView.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import bus.BusProvider;
import event.ItemClickEvent;
import free.reverse.Image.search.imagesearch.searchbyimage.CustomWidget.AdjustableImageView;
import free.reverse.Image.search.imagesearch.searchbyimage.R;
import model.ImageItem;

/**
 * Grid of reverse search results. A selected item shows the check mark instead of its thumbnail,
 * and a tap posts an ItemClickEvent.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    /**
     * getItemCount, onBindViewHolder and the click listener all index this list directly, so its
     * order defines the grid positions.
     */
    public List<ImageItem> items = new ArrayList<ImageItem>();
    public Context context;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_holder, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        ImageItem item = items.get(position);
        // The thumbnail sizes are copied on every bind, for selected items too, so a recycled view
        // never keeps the previous item's sizes.
        holder.imageView.originalWidth = item.tbnWidth;
        holder.imageView.originalHeight = item.tbnHeight;
        if (item.selected) {
            // Loading into the same view starts a new Glide request for it, so a recycled cell
            // shows the check mark and not a late thumbnail.
            Glide.with(context).load(R.drawable.ic_checked).into(holder.imageView);
        } else {
            // default_image stays in the cell until the thumbnail at src arrives.
            Glide.with(context).load(item.src).placeholder(R.drawable.default_image).into(holder.imageView);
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
                    // The position is read at tap time, not bind time, so it reflects any moves
                    // made since the holder was bound.
                    int position = getAdapterPosition();
                    BusProvider.instance.post(new ItemClickEvent(position, items.get(position).hash));
                }
            });
        }
    }
}
