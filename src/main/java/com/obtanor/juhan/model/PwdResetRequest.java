/*
 * Carries company and user ids with an old and a new password string under "cid", "uid", "opwd"
 * and "npwd". The ids default to 0 when absent.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PwdResetRequest implements Serializable {

    @JSONField(name = "cid")
    private long companyId;
    /**
     * "npwd" fills newPwd and "opwd" fills oldPwd. Both are Strings, so swapped setters still
     * compile, and nothing here compares the two values.
     */
    @JSONField(name = "npwd")
    private String newPwd;
    @JSONField(name = "opwd")
    private String oldPwd;
    @JSONField(name = "uid")
    private long userId;

    public long getCompanyId() {
        return companyId;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public String getOldPwd() {
        return oldPwd;
    }

    public long getUserId() {
        return userId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

}
