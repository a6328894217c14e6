/*
 * Binds each department to a list row showing its name, and makes the row open
 * ConfigDepartmentActivity for that department's id through Navigator. A tap records the row
 * position before the activity starts, so code holding the adapter can tell which row opened the
 * editor.
 */
package com.obtanor.juhan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.config.ConfigDepartmentActivity;
import com.obtanor.juhan.fragment.config.Navigator;
import com.obtanor.juhan.model.bean.ViewDepartment;
import com.obtanor.sdk.widget.adapter.base.BaseListAdapter;
import com.obtanor.sdk.widget.adapter.base.holder.ListViewHolder;

import java.util.List;

public class DepartmentAdapter extends BaseListAdapter<ViewDepartment> {
	/**
	 * Position of the last tapped row; it stays at the int default 0 until a row is clicked.
	 */
	public int selectedPosition;

	public DepartmentAdapter(Context context, int layoutId,
			List<ViewDepartment> mDatas) {
		super(context, layoutId, mDatas);
	}

	@Override
	protected void bindView(ListViewHolder holder,
			final ViewDepartment department,
			final int position) {
		View view = holder.getConvertView();
		TextView tv_depName = view.findViewById(R.id.tv_name);
		if (department != null) {
			// The id is read once at bind time, so the listener launches with the department bound
			// to this row.
			final long deptId = department.getId();
			tv_depName.setText(department.getName());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPosition = position;
					Navigator.startActivityWithId(context,
							ConfigDepartmentActivity.class,
							true, deptId);
				}
			});
		}
	}
}
