/*
 * Holds company, role and user ids together with a destination user id, sent under "cid", "rid",
 * "uid" and "duid". Each is a primitive long that stays 0 when its key is absent.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TransferSuperAdminRequest implements Serializable {

    @JSONField(name = "cid")
    private long companyId;
    /**
     * destUserId and userId are both long, bound to "duid" and "uid"; swapping them compiles, and
     * nothing in this class checks that they differ.
     */
    @JSONField(name = "duid")
    private long destUserId;
    @JSONField(name = "rid")
    private long roleId;
    @JSONField(name = "uid")
    private long userId;

    public long getCompanyId() {
        return companyId;
    }

    public long getDestUserId() {
        return destUserId;
    }

    public long getRoleId() {
        return roleId;
    }

    public long getUserId() {
        return userId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setDestUserId(long destUserId) {
        this.destUserId = destUserId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

}
