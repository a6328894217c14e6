/*
 * Serves ItemTypeAdapter the way CommonViewHolder serves CommonAdapter; convertView is just the
 * itemView passed to the constructor.
 */
package com.obtanor.sdk.widget.adapter.base.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one inflated row; the adapter binds it through getConvertView().
 */
public class ListViewHolder extends RecyclerView.ViewHolder {

    private View convertView;

    public ListViewHolder(View itemView) {
        super(itemView);
        this.convertView = itemView;
    }

    public View getConvertView() {
        return convertView;
    }
}
