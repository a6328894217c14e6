/*
 * Describes a SQL statement to run: the text, its positional parameter values, and two flags for
 * transaction use and stored-procedure mode, which fastjson maps to the short keys "intrans" and
 * "sp". The fields are public and also have accessors, so subclasses such as CommonRequest assign
 * them directly in their constructors.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class BaseRequest implements Serializable {

    public List<Object> param;
    public String sql;
    /**
     * Starts as true, so a request that never sets it, or JSON without "intrans", keeps true.
     */
    @JSONField(name = "intrans")
    public boolean inTransaction = true;
    @JSONField(name = "sp")
    public boolean storedProcedure;

    public List<Object> getParam() {
        return param;
    }

    public String getSql() {
        return sql;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public boolean isStoredProcedure() {
        return storedProcedure;
    }

    public void setInTransaction(boolean inTransaction) {
        this.inTransaction = inTransaction;
    }

    public void setParam(List<Object> param) {
        this.param = param;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setStoredProcedure(boolean storedProcedure) {
        this.storedProcedure = storedProcedure;
    }

}
