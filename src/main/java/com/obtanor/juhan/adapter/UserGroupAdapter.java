/*
 * Shows departments as expandable headers with their users as children, looking users up in
 * usersByDept by each group's department id. A header shows the department name, a user count
 * taken from the same map, and a text color that follows the expanded state. A child row shows the
 * user name and login name, with the account colored by status. Child count, child lookup and
 * header count all share the id lookup, so a department with no map entry shows 0 and has no
 * children. The adapter only reads the list and the map and sets no click listeners.
 */
package com.obtanor.juhan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.model.bean.ViewUser;
import com.obtanor.juhan.model.bean.ViewUserGroup;

import java.util.List;
import java.util.Map;

public class UserGroupAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<ViewUserGroup> groups;
    /**
     * Users per department keyed by id; the long deptId is boxed to Long for each lookup, so keys
     * must be Long values equal to the group's id.
     */
    private Map<Long, List<ViewUser>> usersByDept;

    public UserGroupAdapter(Context context, List<ViewUserGroup> groups,
                            Map<Long, List<ViewUser>> usersByDept) {
        this.context = context;
        this.groups = groups;
        this.usersByDept = usersByDept;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<ViewUser> users = null;
        // Returns null when either collection is null or the department has no entry.
        if(groups != null && usersByDept != null){
            long deptId = groups.get(groupPosition).getDeptId();
            users = usersByDept.get(deptId);
        }
        return users != null ? users.get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is its position within the department.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View view, ViewGroup parent) {
        UserHolder holder;
        // Inflates a new row only when no recycled view is given; otherwise the holder from the
        // tag is reused.
        if (view == null) {
            holder = new UserHolder();
            view = View.inflate(context, R.layout.layout_item_user, null);
            holder.nameView = view.findViewById(R.id.id_username);
            holder.accountView = view.findViewById(R.id.id_account);
            view.setTag(holder);
        } else {
            holder = (UserHolder)view.getTag();
        }

        // Text is set only when every level resolves: both collections, the group, its user list
        // and the user itself.
        if (groups != null && usersByDept != null) {
            ViewUserGroup group = groups.get(groupPosition);
            if (group != null) {
                long deptId = group.getDeptId();
                List<ViewUser>users = usersByDept.get(deptId);
                if(users != null){
                    ViewUser user = users.get(childPosition);
                    if(user != null){
                        holder.nameView.setText(user.getUserName());
                        holder.accountView.setText(user.getLoginName());
                        // A status other than 0, 1 or 2 sets no color, so the account text keeps
                        // whatever color the view already had.
                        if(user.getStatus() == 1){// 灰色
                            holder.accountView.setTextColor(0xFF888888);
                        }else if(user.getStatus() == 2){// 蓝色
                            holder.accountView.setTextColor(Color.BLUE);
                        }else if(user.getStatus() == 0){// 红色
                            holder.accountView.setTextColor(Color.RED);
                        }
                    }
                }
            }
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same id lookup as getChild; a null collection or a missing entry gives 0.
        List<ViewUser> users = null;
        if(groups != null &&
                usersByDept != null) {
            long deptId = groups.get(groupPosition).getDeptId();
            users = usersByDept.get(deptId);
        }

        return users == null ? 0 : users.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null when there is no group list.
        return groups == null ? null : groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group's id is its position.
        return groupPosition;
    }

    /**
     * Expanded headers use textPrimaryDark and collapsed ones use darkGray.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View view, ViewGroup parent) {
        DeptHolder holder;
        if (view == null) {
            holder = new DeptHolder();
            // Header rows use their own layout and holder type, separate from the user rows.
            view = View.inflate(context, R.layout.layout_item_user_dept, null);
            holder.deptNameView = view.findViewById(R.id.id_text);
            holder.countView = view.findViewById(R.id.id_count);
            view.setTag(holder);
        } else {
            holder = (DeptHolder) view.getTag();
        }

        if (groups != null) {
            ViewUserGroup group = groups.get(groupPosition);
            if (group != null) {
                holder.deptNameView.setText(group.getDeptName());
                // The count is the size of this department's user list, 0 when it has no entry;
                // with a null map the count text is left as the view had it.
                if(usersByDept != null) {
                    List<ViewUser> users = usersByDept.get(group.getDeptId());
                    int count = users == null ? 0 : users.size();
                    holder.countView.setText(String.valueOf(count));
                }
            }
        }

        // The color is applied outside the group checks, so it follows isExpanded even when there
        // is no group data.
        if(isExpanded){
            holder.deptNameView.setTextColor(context.getResources().getColor(R.color.textPrimaryDark));
        }else{
            holder.deptNameView.setTextColor(context.getResources().getColor(R.color.darkGray));
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, so child clicks reach the list's listener.
        return true;
    }

    /**
     * Holder for user rows, kept in the row's tag between binds.
     */
    private static class UserHolder {
        TextView nameView;
        TextView accountView;
    }

    /**
     * Holder for department header rows, kept in the row's tag between binds.
     */
    private static class DeptHolder {
        TextView deptNameView;
        TextView countView;
    }
}
