/*
 * Rows are inflated in onCreateViewHolder from the layout the subclass picks for each view type.
 * onBindViewHolder then sets click and long-click handlers on the row before handing the item to
 * bindView. The handlers read onItemClickListener at tap time, so setting or clearing it later
 * also affects rows already on screen.
 */
package com.obtanor.sdk.recycler.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.sdk.widget.adapter.base.holder.ListViewHolder;

import java.util.List;

/**
 * A RecyclerView adapter over a list of items. Subclasses name the row layout of each view type
 * and bind one item to its row. Row taps go to the OnItemClickListener, if one is set.
 */
public abstract class ItemTypeAdapter<T> extends RecyclerView.Adapter<ListViewHolder> {

    protected Context context;
    protected List<T> datas;
    protected OnItemClickListener onItemClickListener;

    public ItemTypeAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Gets the viewType that RecyclerView passes to onCreateViewHolder. This class does not
     * override getItemViewType, so unless a subclass does, the value is RecyclerView's default of
     * 0.
     */
    protected abstract int getItemLayoutId(int viewType);

    protected abstract void bindView(ListViewHolder holder, T t, int position);

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // the layout's own layout parameters are kept.
        View itemView = LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false);
        return new ListViewHolder(itemView);
    }

    /**
     * The click listeners take the position this row is bound at (a wrapping adapter, such as one
     * that adds header rows, binds with the item's own position). A subclass may set its own
     * click listener on the row in bindView, which replaces these.
     */
    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder, position);
                }
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    return onItemClickListener.onItemLongClick(v, holder, position);
                }
                // Returning false leaves the long press unconsumed when no listener is set.
                return false;
            }
        });
        // Only positions below getItemCount are bound, so datas.get is never reached with a null
        // list.
        bindView(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return datas == null ? 0 : datas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
