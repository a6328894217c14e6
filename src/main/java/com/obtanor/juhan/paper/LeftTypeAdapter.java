/*
 * Fills each row of the left-hand type list with a PaperType's id and name. Row views are reused
 * through a holder kept in the view tag. The highlighted row comes from a static index. That index
 * is read from PaperTypeActivity when the adapter's context is that activity, and from
 * PaperFragment otherwise. The adapter only reads the index, so whoever changes it must call
 * notifyDataSetChanged for the highlight to move.
 */
package com.obtanor.juhan.paper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.fragment.PaperFragment;
import com.obtanor.sdk.xutil.ResourceUtil;

import java.util.List;

/**
 * Left-pane type list. The highlighted row is the selected one of the screen it is shown in
 * (PaperTypeActivity.selectedPosition, or PaperFragment.selectedIndex on the paper tab).
 */
public class LeftTypeAdapter extends ArrayAdapter<PaperType> {
    /**
     * Used both to inflate rows and to decide which screen's static selection index to compare
     * against.
     */
    private Context context;
    private List<PaperType> types;

    public LeftTypeAdapter(Context context, List<PaperType> types) {
        super(context, R.layout.layout_item_types_left, types);
        this.context = context;
        this.types = types;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeViewHolder mViewHolder;
        // A new row is inflated and its child views are looked up once, then cached in the tag;
        // recycled rows just fetch the cached holder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.layout_item_types_left, parent, false);
            mViewHolder = new TypeViewHolder();
            mViewHolder.navView = convertView.findViewById(R.id.view_nav);
            mViewHolder.typeIdText = (TextView) convertView.findViewById(R.id.tv_typeId);
            mViewHolder.typeNameText = (TextView) convertView.findViewById(R.id.tv_typeName);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (TypeViewHolder) convertView.getTag();
        }
        if (types != null && types.size() > 0) {
            PaperType type = types.get(position);
            mViewHolder.typeIdText.setText(String.valueOf(type.getId()));
            mViewHolder.typeNameText.setText(type.getName());
        }
        // This is recomputed on every bind, so only the row whose position equals the index is
        // styled as selected; for example, index 2 highlights only the third row.
        if (position == (context instanceof PaperTypeActivity ? PaperTypeActivity.selectedPosition : PaperFragment.selectedIndex)) {
            mViewHolder.navView.setVisibility(View.VISIBLE);
            mViewHolder.typeNameText.setTextColor(ResourceUtil.getColor(context, R.color.colorAccentDark));
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            mViewHolder.navView.setVisibility(View.GONE);
            mViewHolder.typeNameText.setTextColor(ResourceUtil.getColor(context, R.color.darkGrayMore));
            convertView.setBackgroundColor(ResourceUtil.getColor(context, R.color.lightGrayVeryMore));
        }
        return convertView;
    }

    /**
     * Holds the marker view and the two text views of one row, so getView does not search the
     * layout again.
     */
    static class TypeViewHolder{
        View navView;
        TextView typeIdText;
        TextView typeNameText;
    }
}
