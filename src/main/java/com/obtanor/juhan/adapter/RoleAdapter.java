/*
 * Binds roles to list rows showing the role name. A tap records the row position and may open
 * ConfigRoleActivity through Navigator, passing the role object itself as data.
 */
package com.obtanor.juhan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.config.ConfigRoleActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.fragment.config.Navigator;
import com.obtanor.juhan.model.bean.ViewRole;
import com.obtanor.sdk.widget.adapter.base.BaseListAdapter;
import com.obtanor.sdk.widget.adapter.base.holder.ListViewHolder;

import java.util.List;

public class RoleAdapter extends BaseListAdapter<ViewRole> {

	private Context context;
    /**
     * Position of the last tapped row; it is recorded even when the editor does not open.
     */
    public int selectedPosition;

	public RoleAdapter(Context context, int layoutId, List<ViewRole> mDatas) {
		super(context, layoutId, mDatas);
		this.context = context;
	}

	@Override
	protected void bindView(ListViewHolder holder, final ViewRole role, final int position) {
		View view = holder.getConvertView();
		TextView tv_roleName = view.findViewById(R.id.tv_name);
		if (role != null) {
			tv_roleName.setText(role.getName());

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    selectedPosition = position;
                    // 权限位 4 未设置时才打开角色编辑页
                    if(!AppSession.isBitSet(role.getRight(), 4)){
                        // The whole role is handed over as data, where the department list passes
                        // only an id.
                        Navigator.startActivityWithData(context,
                                ConfigRoleActivity.class, true, role);
                    }
				}
			});
		}
	}

}
