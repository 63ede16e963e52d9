// Stand-in for MultiLevelAdapter of MultiLevelRecyclerView (not served): an adapter over the list
// it is given. MultiLevelRecyclerView inserts and removes children in that same list, so a subclass
// that reads its own reference to the list sees the rows as shown.
package com.multilevelview;

import androidx.recyclerview.widget.RecyclerView;
import com.multilevelview.models.RecyclerViewItem;
import java.util.List;

public abstract class MultiLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<?> items;

    public MultiLevelAdapter(List<?> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    List<RecyclerViewItem> getItems() {
        return (List<RecyclerViewItem>) items;
    }
}
