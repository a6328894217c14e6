/*
 * Holds one type entry as an id, a name and an int rights value. It has no JSON annotations, so
 * keys match the field names, and BaseData keeps separate lists of these for paper_types and
 * sheet_types.
 */
package com.obtanor.juhan.model.bean;

import java.io.Serializable;

public class ViewType implements Serializable {

    //分类id
    private long id;

    //分类名称
    private String name;

    //分类权限集合
    private int rights;

    public long getId() {
        return id;
    }

    public ViewType() {

    }

    public ViewType(long id, String name, int rights) {
        this.id = id;
        this.name = name;
        this.rights = rights;
    }

    /**
     * Leaves rights at 0.
     */
    public ViewType(long id, String name) {
        this.id = id;
        this.name = name;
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
}
