/*
 * Shows saved search strings from SearchHistory in a RecyclerView, loaded once at construction for
 * the given mode. In mode 1 at most five rows are counted, and the last of them shows the "more"
 * layout. Tapping a row's delete icon removes that string from the stored history, from the
 * adapter's list and from the screen, and records it in deletedItems. Any other tap on the row or
 * on its "more" layout starts MainActivity for result (code 103) with the string as
 * "SearchString".
 */
package ui.results;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.MainActivity;
import utils.SearchHistory;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter
{
    /**
     * Working copy of the loaded history; the delete handler mirrors each removal here into
     * storage.
     */
    public ArrayList<String> items;

    public Activity activity;
    public SearchHistory history;
    /**
     * Strings removed through the delete icon while this adapter lives, in click order.
     */
    public ArrayList<String> deletedItems=new ArrayList<>();
    public int mode;

    public HistoryAdapter(Activity activity, SearchHistory history, int mode) {
        this.activity = activity;
        this.mode = mode;
        this.history=history;
        items = new ArrayList<>(history.load(mode));

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        HistoryHolder holder = (HistoryHolder) viewHolder;
        holder.historyText.setText(items.get(i));
        // In other modes moreLayout stays as the holder constructor left it, hidden.
        if (mode == 1) {
            // This uses the counted rows, not items.size(): with 8 items in mode 1 the count is 5,
            // so the layout shows at index 4.
            int lastIndex = getItemCount() - 1;
            holder.moreLayout.setVisibility(i == lastIndex ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.history_holder, viewGroup, false);
        return new HistoryHolder(view);
    }

    public class HistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView historyText;
        public ImageView deleteButton;
        public RelativeLayout moreLayout;
        public HistoryHolder(@NonNull View itemView) {
            super(itemView);
            historyText=itemView.findViewById(R.id.historyText);
            deleteButton=itemView.findViewById(R.id.deleteHistory);
            moreLayout=itemView.findViewById(R.id.more_history);
            moreLayout.setVisibility(View.GONE);

            itemView.setOnClickListener(this::onClick);
            deleteButton.setOnClickListener(this::onClick);
            moreLayout.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.deleteHistory)
            {
                String removed = items.get(getAdapterPosition());
                // mode 0 loads the full stored history, which is written back without the removed entry
                ArrayList<String> stored = history.load(0);
                // ArrayList.remove(Object) drops only the first equal entry, so one of two
                // duplicate strings stays stored.
                stored.remove(removed);
                history.save(stored);
                deletedItems.add(items.get(getAdapterPosition()));
                items.remove(getAdapterPosition());
                notifyItemRemoved(getAdapterPosition());
            }else {
                activity.startActivityForResult(new Intent(activity, MainActivity.class).putExtra("SearchString", items.get(getAdapterPosition())), 103);
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows. Mode 1 caps the count at five, and mode 0 or any other mode
        // shows every item.
        if(items==null)
            return 0;
        else if(mode==0)
            return items.size();
        else if(mode==1 && items.size()>5 )
            return 5;
        else
            return items.size();
    }
}
