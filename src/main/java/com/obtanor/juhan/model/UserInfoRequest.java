/*
 * Profile payload that names the user by uid and the company by cid, adds ocid, and carries the
 * editable e-mail, login name, phone, user name and a code. fastjson renames the Java fields to
 * these short keys, so the JSON uses phone for mobile and uname for userName.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserInfoRequest implements Serializable {

    private String code;
    /**
     * The long ids are primitives, so fastjson always writes them and an unset one goes out as 0.
     * A String left null is dropped from the output under fastjson's default settings.
     */
    @JSONField(name = "cid")
    private long companyId;
    private String email;
    @JSONField(name = "lname")
    private String loginName;
    @JSONField(name = "phone")
    private String mobile;
    /**
     * Travels as ocid, the same key LoginToken uses for its originalCompanyId, so a value read
     * from the stored token can be copied across unchanged.
     */
    @JSONField(name = "ocid")
    private long originalCompanyId;
    @JSONField(name = "uid")
    private long userId;
    @JSONField(name = "uname")
    private String userName;

    public String getCode() {
        return code;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getEmail() {
        return email;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getMobile() {
        return mobile;
    }

    public long getOriginalCompanyId() {
        return originalCompanyId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOriginalCompanyId(long originalCompanyId) {
        this.originalCompanyId = originalCompanyId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
