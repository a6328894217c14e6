/*
 * Holds one permission and the name of its group. Only checked can change after construction, and
 * it starts false.
 */
package com.obtanor.juhan.model.bean;

/**
 * One role permission: code n stands for bit n-1 of a role's rights.
 */
public class PermissionRole {

    /**
     * For code n the mask value is 1 << (n - 1), so code 1 gives 1 and code 4 gives 8.
     */
    private int code;
    private String group;
    private String name;
    private boolean checked;

    public PermissionRole(int code, String group, String name) {
        this.code = code;
        this.group = group;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
