/*
 * Ignores the view type: every row inflates the layout given at construction, so subclasses only
 * write bindView. A subclass that adds getItemViewType still gets this one layout.
 */
package com.obtanor.sdk.widget.adapter.base;

import android.content.Context;

import com.obtanor.sdk.recycler.adapter.base.ItemTypeAdapter;

import java.util.List;

/**
 * An ItemTypeAdapter whose rows all use one layout.
 */
public abstract class BaseListAdapter<T> extends ItemTypeAdapter<T> {

    protected int layoutId;

    public BaseListAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        this.layoutId = layoutId;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return layoutId;
    }
}
