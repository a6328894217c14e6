/*
 * Adds constructors to BaseRequest that set the SQL text, the parameters and the flags in one
 * call; anything not passed keeps the inherited default.
 */
package com.obtanor.juhan.model;

import java.io.Serializable;
import java.util.List;

public class CommonRequest extends BaseRequest implements Serializable {

    public CommonRequest() {
    }

    /**
     * With only SQL given, param stays null and inTransaction keeps its default of true.
     */
    public CommonRequest(String sql) {
        this.sql = sql;
    }

    public CommonRequest(String sql, List<Object> param) {
        this.sql = sql;
        this.param = param;
    }

    public CommonRequest(String sql, List<Object> param, boolean inTransaction, boolean storedProcedure) {
        this.sql = sql;
        this.param = param;
        this.inTransaction = inTransaction;
        this.storedProcedure = storedProcedure;
    }

}
