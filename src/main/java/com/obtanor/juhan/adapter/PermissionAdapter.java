/*
 * Shows permission groups as expandable headers, with their permission roles as checkable
 * children; each group's name is the key into permissionsByGroup. Tapping the header text expands
 * or collapses the group. Tapping the header checkbox also toggles expansion, then sets the group
 * and every role under it to the opposite of the group's checked state, writing back into the
 * shared list and map before notifyDataSetChanged redraws the rows. Child rows only reflect each
 * role's isChecked flag. The list and map are the caller's objects and are changed in place, so
 * the caller sees the new checked states.
 */
package com.obtanor.juhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.model.bean.PermissionGroup;
import com.obtanor.juhan.model.bean.PermissionRole;

import java.util.List;
import java.util.Map;

public class PermissionAdapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate both the group layout and the child layout.
     */
    private Context context;
    /**
     * The list this adapter feeds; the header click handlers call expandGroup and collapseGroup on
     * it directly.
     */
    private ExpandableListView listView;

    /**
     * Group order fixes group positions; each group's name must match a key in permissionsByGroup
     * for its roles to appear.
     */
    private List<PermissionGroup> groups;
    /**
     * Roles per group, keyed by group name; a group with no entry shows no children.
     */
    private Map<String, List<PermissionRole>> permissionsByGroup;

    public PermissionAdapter(Context context, ExpandableListView listView, List<PermissionGroup> groups,
                             Map<String, List<PermissionRole>> permissions) {

        this.context = context;
        this.listView = listView;
        this.groups = groups;
        this.permissionsByGroup = permissions;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the group position to a name, then the name to a role list; a null collection
        // or a missing key gives null.
        List<PermissionRole> permissions = null;
        if(groups != null && permissionsByGroup != null){
            String groupName = groups.get(groupPosition).getName();
            permissions = permissionsByGroup.get(groupName);
        }

        return permissions != null ? permissions.get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group, so child 2 of any group has id 2.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View view, ViewGroup parent) {
        PermissionHolder holder;
        // A new row is inflated only when no recycled view is supplied; otherwise the holder
        // stored in the tag is reused, so the view lookups run once per view.
        if (view == null) {
            holder = new PermissionHolder();
            view = View.inflate(context, R.layout.layout_item_permission, null);
            holder.childText = view.findViewById(R.id.id_text);
            holder.childCheck = view.findViewById(R.id.id_checkbox);
            view.setTag(holder);
        } else {
            holder = (PermissionHolder) view.getTag();
        }

        if (groups != null && permissionsByGroup != null) {
            // 组名和组位置关联
            final PermissionGroup group = groups.get(groupPosition);
            if (group != null) {
                // 组别下的权限列表
                String name = group.getName();
                final List<PermissionRole> subPermissions = permissionsByGroup.get(name);

                // 权限属性
                final PermissionRole permissionRole = subPermissions.get(childPosition);
                // Text and checkbox are set on every call, so a recycled row shows this role's
                // state rather than the previous one.
                holder.childText.setText(permissionRole.getName());
                boolean checked = permissionRole.isChecked();
                // The checkbox only displays the role's flag; this method attaches no listener to
                // it.
                holder.childCheck.setChecked(checked);
            }
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same name lookup as getChild and returns 0 when either collection is null or
        // the name has no entry.
        List<PermissionRole> permissions = null;
        if (groups != null && permissionsByGroup != null) {
            String groupName = groups.get(groupPosition).getName();
            permissions = permissionsByGroup.get(groupName);
        }

        return permissions == null ? 0 : permissions.size();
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

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View view, ViewGroup parent) {
        PermissionHolder holder;
        if (view == null) {
            holder = new PermissionHolder();
            // Group rows use their own layout; only the group fields of the holder are filled for
            // them.
            view = View.inflate(context, R.layout.layout_item_permission_group, null);
            holder.groupText = view.findViewById(R.id.id_group_text);
            holder.groupCheck = view.findViewById(R.id.id_group_checkbox);
            view.setTag(holder);
        } else {
            holder = (PermissionHolder) view.getTag();
        }

        if (groups != null) {
            holder.groupText.setText(groups.get(groupPosition).getName());
            // isChecked and isExpanded are captured at bind time, so both listeners act on that
            // state; notifyDataSetChanged after a change rebinds the header with fresh values.
            final boolean isChecked = groups.get(groupPosition).isChecked();
            holder.groupCheck.setChecked(isChecked);

            // group文本点击事件
            holder.groupText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!isExpanded)
                            listView.expandGroup(groupPosition);
                        else
                            listView.collapseGroup(groupPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // checkbox点击事件
            holder.groupCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // v is the clicked checkbox itself, and its id matches, so this lookup
                        // returns v.
                        CheckBox checkBox = v.findViewById(R.id.id_group_checkbox);
                        // 展开或收起
                        if(!isExpanded){
                            listView.expandGroup(groupPosition);
                        }else{
                            listView.collapseGroup(groupPosition);
                        }

                        // 设置当前组及子权限是否全选
                        PermissionGroup group = groups.get(groupPosition);
                        // For example, a group bound as checked with three roles ends unchecked,
                        // with all three roles unchecked; after the rebind, a second tap checks
                        // the group and all three roles.
                        if(group != null &&
                                permissionsByGroup != null) {
                            String tGroupName = group.getName();
                            List<PermissionRole> tPermissions = permissionsByGroup.get(tGroupName);
                            // 取消当前组及子项的所有选项
                            if (isChecked) {
                                checkBox.setChecked(false);
                                // 当前组
                                group.setChecked(false);
                                // 该组下的所有子权限
                                for(PermissionRole tPermission : tPermissions){
                                    // 当前子权限
                                    tPermission.setChecked(false);
                                }

                            } else {// 选定该组及子项的所有选项
                                // Selecting forces the group open, overriding the collapse just
                                // done above when the group was expanded.
                                listView.expandGroup(groupPosition);
                                // 当前checkbox点击结果，true
                                checkBox.setChecked(true);
                                group.setChecked(true);
                                for(PermissionRole tPermission : tPermissions){
                                    // 当前子权限
                                    tPermission.setChecked(true);
                                }
                            }

                            // Puts the same list back under its name; the roles in it were already
                            // changed in place.
                            permissionsByGroup.put(tGroupName, tPermissions);
                        }

                        // 修改当前权限组
                        groups.set(groupPosition, group);
                        // 通知父组适配器数据集修改
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, so the list can deliver child click events.
        return true;
    }

    // holder封装
    private static class PermissionHolder {
        /**
         * One holder type serves both row kinds: group rows fill groupText and groupCheck, child
         * rows fill childText and childCheck, and the other pair stays null.
         */
        TextView groupText;
        TextView childText;
        CheckBox groupCheck;
        CheckBox childCheck;
    }
}
