/*
 * Keeps the row's root view, the same view RecyclerView holds as itemView, and returns it from
 * getConvertView.
 */
package com.obtanor.sdk.ui.adapter.recycler.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one inflated row; CommonAdapter.convert binds it through getConvertView().
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

    private View convertView;

    public CommonViewHolder(View itemView) {
        super(itemView);
        this.convertView = itemView;
    }

    public View getConvertView() {
        return convertView;
    }
}
