/*
 * Pairs a department id with its name, and treats two groups as the same whenever their department
 * ids match, ignoring the name.
 */
package com.obtanor.juhan.model.bean;

import java.io.Serializable;
import java.util.Objects;

public class ViewUserGroup implements Serializable {

    private long deptId;
    private String deptName;

    public long getDeptId() {
        return deptId;
    }

    public ViewUserGroup() {

    }

    public ViewUserGroup(long deptId, String deptName) {
        this.deptId = deptId;
        this.deptName = deptName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptId(long deptId) {
        this.deptId = deptId;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // new ViewUserGroup(3, "A") equals new ViewUserGroup(3, "B"), so a set keeps only one of
        // them. hashCode hashes only deptId to stay consistent with this.
        if ((obj instanceof ViewUserGroup))
            return getDeptId() == ((ViewUserGroup) obj).getDeptId();
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                getDeptId()
        );
    }
}
