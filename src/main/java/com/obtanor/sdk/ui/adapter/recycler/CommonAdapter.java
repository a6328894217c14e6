/*
 * A plain counterpart to ItemTypeAdapter, with one layout for every row and no click handling.
 * Each bind just calls convert with the row's item and its position.
 */
package com.obtanor.sdk.ui.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.sdk.ui.adapter.recycler.holder.CommonViewHolder;

import java.util.List;

/**
 * A RecyclerView adapter whose rows all use one layout; subclasses fill each row in convert.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    protected Context context;
    protected int layoutId;
    protected List<T> datas;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    /**
     * Called on every bind, including when a recycled row is reused, so it has to reset anything
     * an earlier item set on that row.
     */
    protected abstract void convert(CommonViewHolder holder, T t, int position);

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView attaches the row; passing parent keeps the
        // row's layout parameters.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so convert is never asked for an item from it.
        return datas == null ? 0 : datas.size();
    }
}
