/*
 * Pairs a login name, company id, original company id and user id with a second login name, under
 * the keys "lname", "cid", "ocid", "uid" and "belname". There is only the implicit no-argument
 * constructor, so the object is filled through setters or by fastjson, and any id key left out
 * stays 0.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class InviteUserRequest implements Serializable {

    /**
     * "belname" fills this field and "lname" fills loginName; both are Strings, so a swapped
     * setter compiles without error.
     */
    @JSONField(name = "belname")
    private String beInvitedLoginName;
    @JSONField(name = "cid")
    private long companyId;
    @JSONField(name = "lname")
    private String loginName;
    @JSONField(name = "ocid")
    private long originalCompanyId;
    @JSONField(name = "uid")
    private long userId;

    public String getBeInvitedLoginName() {
        return beInvitedLoginName;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getLoginName() {
        return loginName;
    }

    public long getOriginalCompanyId() {
        return originalCompanyId;
    }

    public long getUserId() {
        return userId;
    }

    public void setBeInvitedLoginName(String beInvitedLoginName) {
        this.beInvitedLoginName = beInvitedLoginName;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setOriginalCompanyId(long originalCompanyId) {
        this.originalCompanyId = originalCompanyId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

}
