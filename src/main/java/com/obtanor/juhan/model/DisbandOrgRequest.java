/*
 * Bundles a company id with a login name and a password under the JSON keys "cid", "lname" and
 * "pwd". The password is a plain String like the login name, so any JSON made from this object
 * writes it out under "pwd".
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class DisbandOrgRequest implements Serializable {

    @JSONField(name = "cid")
    private long companyId;
    @JSONField(name = "lname")
    private String loginName;
    @JSONField(name = "pwd")
    private String loginPwd;

    public long getCompanyId() {
        return companyId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

}
