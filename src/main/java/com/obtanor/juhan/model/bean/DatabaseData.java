/*
 * Holds one result row as an untyped list, so callers cast each column by its position. The public
 * field and the accessors give the same list.
 */
package com.obtanor.juhan.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One row of a plain query result: the column values in select order, e.g. [type id, count].
 */
public class DatabaseData implements Serializable {

    public List<Object> list;

    public List<Object> getList() {
        return list;
    }

    public void setList(List<Object> list) {
        this.list = list;
    }
}
