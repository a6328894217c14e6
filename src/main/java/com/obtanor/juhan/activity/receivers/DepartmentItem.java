/*
 * Holds one department's id and name; equality and hashing both use only the id, so a HashSet or a
 * contains check never holds two items with the same id.
 */
package com.obtanor.juhan.activity.receivers;

/**
 * A department of the receiver picker's left list. Two items are equal when their ids are, so a
 * list keeps each department once whatever its name.
 */
public class DepartmentItem {
    private long id;
    private String name;

    public DepartmentItem(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DepartmentItem)) {
            return false;
        }
        return id == ((DepartmentItem) o).id;
    }

    @Override
    public int hashCode() {
        // This is the same folding as Long.hashCode; for example, id 5 hashes to 5, and it matches
        // equals because both use only the id.
        return (int) (id ^ (id >>> 32));
    }
}
