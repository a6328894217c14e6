/*
 * Draws the left-hand list of sheet types, each row showing a type's id and name. The row whose
 * position equals TypesActivity.selectedPosition gets the marker, accent text and a white
 * background. Rows are recycled through a holder kept in the view's tag.
 */
package com.obtanor.juhan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.TypesActivity;
import com.obtanor.juhan.model.bean.SheetType;
import com.obtanor.sdk.xutil.ResourceUtil;

import java.util.List;

public class TypeAdapter extends ArrayAdapter<SheetType> {

    private Context context;
    private List<SheetType> types;

    public TypeAdapter(Context context, List<SheetType> types) {
        super(context, R.layout.layout_item_types_left, types);
        this.context = context;
        this.types = types;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeViewHolder holder;
        // New rows inflate the layout and store their view lookups as the tag. Recycled rows read
        // them back instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_item_types_left, parent, false);
            holder = new TypeViewHolder();
            holder.navView = convertView.findViewById(R.id.view_nav);
            holder.idView = convertView.findViewById(R.id.tv_typeId);
            holder.nameView = convertView.findViewById(R.id.tv_typeName);
            convertView.setTag(holder);
        } else {
            holder = (TypeViewHolder) convertView.getTag();
        }

        if (this.types != null && this.types.size() > 0) {
            SheetType item = this.types.get(position);
            // The id is concatenated into text because setText with a bare int would treat it as a
            // string resource id.
            holder.idView.setText(item.getId() + "");
            holder.nameView.setText(item.getName());
        }

        // Both branches set every style, so a recycled row never keeps the highlight of the row it
        // last showed. A new selectedPosition takes effect only when rows are drawn again.
        if (position == TypesActivity.selectedPosition) {
            holder.navView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(ResourceUtil.getColor(context, R.color.colorAccentDark));
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            holder.navView.setVisibility(View.GONE);
            holder.nameView.setTextColor(ResourceUtil.getColor(context, R.color.darkGrayMore));
            convertView.setBackgroundColor(ResourceUtil.getColor(context, R.color.lightGrayVeryMore));
        }
        return convertView;
    }

    static class TypeViewHolder {

        View navView;
        TextView idView;
        TextView nameView;

    }

}
