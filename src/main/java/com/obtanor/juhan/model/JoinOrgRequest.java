/*
 * Holds two parallel sets of identity fields. One set of company, original company and user ids
 * plus a login name goes under keys prefixed "be"; the other set of company, original company and
 * user ids goes under the plain keys "cid", "ocid" and "uid". All ids are primitive longs, so a
 * missing key leaves its field at 0 rather than null. Only the implicit constructor exists, so
 * both sets are filled through setters or by fastjson.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class JoinOrgRequest implements Serializable {

    /**
     * Each "be" key mirrors a plain key below: "becid" against "cid", "beocid" against "ocid" and
     * "beuid" against "uid". Mixing them up sends one set's id in the other's place.
     */
    @JSONField(name = "becid")
    private long beInvitedCompanyId;
    @JSONField(name = "belname")
    private String beInvitedLoginName;
    @JSONField(name = "beocid")
    private long beInvitedOriginalCompanyId;
    @JSONField(name = "beuid")
    private long beInvitedUserId;
    @JSONField(name = "cid")
    private long companyId;
    @JSONField(name = "ocid")
    private long originalCompanyId;
    @JSONField(name = "uid")
    private long userId;

    public long getBeInvitedCompanyId() {
        return beInvitedCompanyId;
    }

    public String getBeInvitedLoginName() {
        return beInvitedLoginName;
    }

    public long getBeInvitedOriginalCompanyId() {
        return beInvitedOriginalCompanyId;
    }

    public long getBeInvitedUserId() {
        return beInvitedUserId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public long getOriginalCompanyId() {
        return originalCompanyId;
    }

    public long getUserId() {
        return userId;
    }

    public void setBeInvitedCompanyId(long beInvitedCompanyId) {
        this.beInvitedCompanyId = beInvitedCompanyId;
    }

    public void setBeInvitedLoginName(String beInvitedLoginName) {
        this.beInvitedLoginName = beInvitedLoginName;
    }

    public void setBeInvitedOriginalCompanyId(long beInvitedOriginalCompanyId) {
        this.beInvitedOriginalCompanyId = beInvitedOriginalCompanyId;
    }

    public void setBeInvitedUserId(long beInvitedUserId) {
        this.beInvitedUserId = beInvitedUserId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setOriginalCompanyId(long originalCompanyId) {
        this.originalCompanyId = originalCompanyId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

}
