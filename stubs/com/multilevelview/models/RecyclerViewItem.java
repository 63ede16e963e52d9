// Stand-in for RecyclerViewItem of MultiLevelRecyclerView (not served): a list row with a level,
// its children (null for a leaf) and whether they are shown.
package com.multilevelview.models;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewItem {

    private final int level;
    private List<RecyclerViewItem> children;
    private boolean expanded;

    public RecyclerViewItem(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /** The children, or null when none were ever added. */
    public List<RecyclerViewItem> getChildren() {
        return children;
    }

    /** Appends the items to the children, making the list first if there is none. */
    public void addChildren(List<RecyclerViewItem> items) {
        if (children == null) children = new ArrayList<>();
        children.addAll(items);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
