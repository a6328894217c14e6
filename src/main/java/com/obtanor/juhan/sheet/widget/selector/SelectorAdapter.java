/*
 * A RecyclerView adapter that lists SelectorItem rows, each with a title and a checked or
 * unchecked icon, using one icon set for multi-select and another for single-select. A row tap
 * records its index in position and passes the index and the whole item list to the
 * ItemClickListener; the listener does the toggling, not the adapter. The selection is read back
 * as comma-joined titles in multi-select mode, or as the title of the item at position in
 * single-select mode, so position has to point at the chosen row. updateItems replaces or appends
 * items and refreshes; setItems, addItem and removeItem change the list without refreshing.
 */
package com.obtanor.juhan.sheet.widget.selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;

import java.util.ArrayList;
import java.util.List;

public class SelectorAdapter extends RecyclerView.Adapter<SelectorAdapter.ItemHolder> {

    private List<SelectorItem> items;
    private ItemClickListener listener;
    /**
     * Chooses the icon set in onBindViewHolder and how getSelectedTitles reads the selection.
     */
    private boolean multiSelect;
    /**
     * Index read by getSelectedItem; set by updateItems and by every row tap, and starts at 0.
     */
    private int position = 0;

    public SelectorAdapter(Context context, boolean multiSelect) {
        super();
        this.multiSelect = multiSelect;
    }

    /**
     * Looks only at the item at position: with position 2 and item 2 unselected the result is null
     * even when another item is selected.
     */
    public SelectorItem getSelectedItem() {
        SelectorItem selectedItem = null;
        if (this.items != null) {
            SelectorItem currentItem = this.items.get(this.position);
            if (currentItem.isSelect()) {
                selectedItem = currentItem;
            }
        }
        return selectedItem;
    }

    /**
     * Returns a new list holding the selected items in list order; an empty list when none is
     * selected.
     */
    public List<SelectorItem> getSelectedItems() {
        List<SelectorItem> selectedItems = new ArrayList<SelectorItem>();
        for (SelectorItem item : this.items) {
            if (item.isSelect()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    /**
     * Multi-select example: items A, B, C with A and C selected build "A,C," and the trailing
     * comma is cut to give "A,C"; with none selected the result is "".
     */
    public String getSelectedTitles() {
        String text = "";
        if (this.multiSelect) {
            StringBuilder builder = new StringBuilder();
            for (SelectorItem item : this.items) {
                if (item.isSelect()) {
                    builder.append(item.getTitle());
                    builder.append(",");
                }
            }
            text = builder.toString();
            if (text.endsWith(",")) {
                text = text.substring(0, text.length() - 1);
            }
        } else {
            // Single-select gives the title of the item at position only when it is selected,
            // otherwise "".
            if (this.items != null) {
                SelectorItem item = getSelectedItem();
                if (item != null) {
                    if (item.isSelect()) {
                        text = item.getTitle();
                    }
                }
            }
        }
        return text;
    }

    public List<SelectorItem> getItems() {
        return items;
    }

    public void setItems(List<SelectorItem> items) {
        this.items = items;
    }

    // 更新数据
    public void updateItems(List<SelectorItem> list, boolean merge, int position) {
        // Without merge the given list itself becomes the item list and later toggles change it;
        // with merge the new items are added to the current list, which must already exist.
        this.position = position;
        if (!merge) {
            this.items = list;
        } else {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeItem(SelectorItem selectorItem) {
        try {
            this.items.remove(selectorItem);
        } catch (Exception e) {

        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_selector_item, parent, false);
        return new ItemHolder(itemView);
    }

    public void addItem(SelectorItem selectorItem) {
        try {
            if (this.items == null) {
                this.items = new ArrayList<SelectorItem>();
            }
            this.items.add(selectorItem);
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        // The row index comes from the holder, not the position argument.
        final SelectorItem item = this.items.get(holder.getAdapterPosition());
        holder.titleView.setText(item.getTitle());
        if (multiSelect) {
            holder.iconView.setImageResource(item.isSelect() ? R.drawable.ic_mutiselector_checked : R.drawable.ic_mutiselector_normal);
        } else {
            holder.iconView.setImageResource(item.isSelect() ? R.drawable.ic_selector_checked : R.drawable.ic_selector_normal);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is stored before the listener runs, so in single-select mode
                // getSelectedItem and getSelectedTitles see the row just tapped. A listener must
                // be registered before any row is tapped.
                SelectorAdapter.this.position = holder.getAdapterPosition();
                SelectorAdapter.this.listener.onItemClick(holder.getAdapterPosition(), SelectorAdapter.this.items);
            }
        });
    }

    /**
     * Keeps the row's title and icon views so binding does not look them up again.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        public ItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.text);
        }
    }

    public void setSelectListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list passed in is the adapter's own, so changes the listener makes show up once it calls
     * notifyDataSetChanged.
     */
    public interface ItemClickListener {
        void onItemClick(int position, List<SelectorItem> items);
    }
}
