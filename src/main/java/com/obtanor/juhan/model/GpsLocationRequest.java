/*
 * Holds company, department and user ids, sent under "cid", "did" and "uid". Each is a primitive
 * long that stays 0 when its key is absent.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class GpsLocationRequest implements Serializable {

    @JSONField(name = "cid")
    private long companyId;
    @JSONField(name = "did")
    private long deptId;
    @JSONField(name = "uid")
    private long userId;

    public long getCompanyId() {
        return companyId;
    }

    public long getDeptId() {
        return deptId;
    }

    public long getUserId() {
        return userId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setDeptId(long deptId) {
        this.deptId = deptId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public GpsLocationRequest() {
    }

    /**
     * The arguments run company, department, user. All three are long, so swapping any two still
     * compiles and callers must keep this order.
     */
    public GpsLocationRequest(long companyId, long deptId, long userId) {
        this.companyId = companyId;
        this.deptId = deptId;
        this.userId = userId;
    }

}
