// Stand-in for MultiLevelRecyclerView of MultiLevelRecyclerView (not served): a RecyclerView whose
// MultiLevelAdapter rows expand on a tap, showing their children right below them, and collapse on
// the next tap, hiding the children and their own shown children.
package com.multilevelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.multilevelview.models.RecyclerViewItem;
import java.util.List;

public class MultiLevelRecyclerView extends RecyclerView {

    public MultiLevelRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public MultiLevelRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiLevelRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GestureDetector taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null) toggleItem(getChildAdapterPosition(child));
                return false;
            }
        });
        // The taps are only watched, so the rows' own click handling still runs.
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                taps.onTouchEvent(e);
                return false;
            }
        });
    }

    /** Expands the row at the position, or collapses it when expanded; rows without children stay. */
    public void toggleItem(int position) {
        if (!(getAdapter() instanceof MultiLevelAdapter)) return;
        MultiLevelAdapter adapter = (MultiLevelAdapter) getAdapter();
        List<RecyclerViewItem> items = adapter.getItems();
        if (position < 0 || position >= items.size()) return;
        RecyclerViewItem item = items.get(position);
        List<RecyclerViewItem> children = item.getChildren();
        if (children == null || children.isEmpty()) return;
        if (item.isExpanded()) {
            int removed = collapse(items, position);
            adapter.notifyItemRangeRemoved(position + 1, removed);
        } else {
            items.addAll(position + 1, children);
            item.setExpanded(true);
            adapter.notifyItemRangeInserted(position + 1, children.size());
        }
        adapter.notifyItemChanged(position);
    }

    /** Removes the shown descendants of the expanded row at the position; returns how many. */
    private int collapse(List<RecyclerViewItem> items, int position) {
        RecyclerViewItem item = items.get(position);
        int childCount = item.getChildren().size();
        int removed = 0;
        for (int i = 0; i < childCount; i++) {
            RecyclerViewItem child = items.get(position + 1 + i);
            if (child.isExpanded()) removed += collapse(items, position + 1 + i);
        }
        items.subList(position + 1, position + 1 + childCount).clear();
        item.setExpanded(false);
        return removed + childCount;
    }
}
