/*
 * Keyed by name only: equals and hashCode both use just the name. The checked flag can change
 * while the group sits in a HashSet or HashMap without breaking lookup, and two groups with the
 * same name count as duplicates whatever their checked state.
 */
package com.obtanor.juhan.model.bean;

import java.util.Objects;

/**
 * A group of role permissions, shown as one expandable row. Groups are equal when their names are.
 */
public class PermissionGroup {

    private String name;
    private boolean checked;

    public PermissionGroup(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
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

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // instanceof is false for null, so equals(null) returns false.
        if ((obj instanceof PermissionGroup))
            return Objects.equals(getName(), ((PermissionGroup) obj).getName());
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                getName()
        );
    }
}
