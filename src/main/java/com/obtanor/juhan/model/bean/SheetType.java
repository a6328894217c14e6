/*
 * Immutable id and name pair set once in the constructor. It defines no equals, so two instances
 * compare by identity.
 */
package com.obtanor.juhan.model.bean;

/**
 * A sheet type or business type as listed for choosing: its id and name.
 */
public class SheetType {

    private long id;
    private String name;

    public SheetType(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
