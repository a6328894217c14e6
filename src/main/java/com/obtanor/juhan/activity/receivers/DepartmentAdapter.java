/*
 * Binds department rows for a ListView, reusing each row through a holder kept in the row's tag.
 * It highlights the row whose position equals the static
 * SheetReceiverActivity.selectedDeptPosition. The highlight is worked out again on every bind, so
 * the activity only has to change that position and call notifyDataSetChanged to move the marker,
 * text colour and background to another row.
 */
package com.obtanor.juhan.activity.receivers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtanor.juhan.R;
import com.obtanor.sdk.xutil.ResourceUtil;

import java.util.List;

public class DepartmentAdapter extends ArrayAdapter<DepartmentItem> {
    private Context context;
    /**
     * The same list that is handed to the ArrayAdapter constructor, so the row count and the items
     * read here by position come from one list.
     */
    private List<DepartmentItem> depts;
    public DepartmentAdapter(Context context, List<DepartmentItem> depts) {
        super(context, R.layout.layout_item_dept_left, depts);
        this.context = context;
        this.depts = depts;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        DepartmentViewHolder holder;
        // The three child views are looked up only for a newly inflated row; a recycled row
        // already carries its holder in its tag from this branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_dept_left, parent, false);
            holder = new DepartmentViewHolder();
            holder.navView = convertView.findViewById(R.id.view_nav);
            holder.deptIdView = (TextView) convertView.findViewById(R.id.tv_deptId);
            holder.deptNameView = (TextView) convertView.findViewById(R.id.tv_deptName);
            convertView.setTag(holder);
        } else {
            holder = (DepartmentViewHolder) convertView.getTag();
        }
        // With a null or empty list the recycled row keeps whatever text it last showed; otherwise
        // position is within range because the count comes from this same list.
        if (depts != null && depts.size() > 0) {
            DepartmentItem dept = depts.get(position);
            holder.deptIdView.setText(String.valueOf(dept.getId()));
            holder.deptNameView.setText(dept.getName());
        }
        // Both branches set the marker, the text colour and the background, so a recycled row that
        // was highlighted is fully reset when it is bound to another position.
        if (position == SheetReceiverActivity.selectedDeptPosition) {
            holder.navView.setVisibility(View.VISIBLE);
            holder.deptNameView.setTextColor(ResourceUtil.getColor(context, R.color.colorAccentDark));
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            holder.navView.setVisibility(View.GONE);
            holder.deptNameView.setTextColor(ResourceUtil.getColor(context, R.color.darkGrayMore));
            convertView.setBackgroundColor(ResourceUtil.getColor(context, R.color.lightGrayVeryMore));
        }
        return convertView;

    }

    static class DepartmentViewHolder {
        View navView;
        TextView deptIdView;
        TextView deptNameView;
    }
}
