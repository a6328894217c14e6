/*
 * Serializable value object for a paper type or business type: an id, a name, and a rights bitmask
 * that the adapters test bit by bit.
 */
package com.obtanor.juhan.paper;

import java.io.Serializable;

/**
 * 业务类型
 */
public class PaperType implements Serializable {
    private long id;          //业务档案类型ID
    private String name;      //业务档案类型名称
    /**
     * PaperListAdapter and PaperTypeAdapter test this with AppSession.isBitSet, using bit 1 before
     * opening or querying and bit 2 before editing.
     */
    private int rights;       //权限  1查询档案,2编辑档案

    public PaperType() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRights() {
        return rights;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    /**
     * Rights stay 0 here; PaperTypeActivity builds its left-pane types this way.
     */
    public PaperType(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public PaperType(long id, String name, int rights) {
        this.id = id;
        this.name = name;
        this.rights = rights;
    }
}
