/*
 * Flat record of the signed-in user's identity, company, department, role and settings, with every
 * field mapped to a short JSON key so the object round-trips through fastjson unchanged. Its
 * getters and setters are plain pass-throughs, so any conversion, such as decrypting the password
 * or testing permission bits, happens in the calling code.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The signed-in user as kept on the device (stored as JSON by AppSession.saveLoginToken). Keys
 * shared with LoginResult carry the same names, so a login reply fills the same fields.
 */
public class LoginToken implements Serializable {

    @JSONField(name = "avatar")
    private String avatar;

    /**
     * companyId and originalCompanyId are separate values, read from their own keys cid and ocid;
     * neither is derived from the other here.
     */
    @JSONField(name = "cid")
    private long companyId;

    @JSONField(name = "cname")
    private String companyName;

    @JSONField(name = "did")
    private long deptId;

    @JSONField(name = "dname")
    private String deptName;

    /**
     * The key device maps to deviceId. Like the other strings, it is null when the stored JSON
     * lacks the key.
     */
    @JSONField(name = "device")
    private String deviceId;

    @JSONField(name = "email")
    private String email;

    @JSONField(name = "job")
    private String jobName;

    @JSONField(name = "lname")
    private String loginName;

    @JSONField(name = "phone")
    private String mobile;

    @JSONField(name = "ocid")
    private long originalCompanyId;

    /**
     * Kept encrypted, as the login screen stores it.
     */
    @JSONField(name = "pwd")
    private String password;

    /**
     * An int read from the key invitation, not a boolean; this class puts no limit on its values.
     */
    @JSONField(name = "invitation")
    private int receiveInvitation;

    @JSONField(name = "rid")
    private long roleId;

    /**
     * Bit mask of the role's permissions; bit n-1 is permission code n.
     */
    @JSONField(name = "permission")
    private int roleRight;

    /**
     * A primitive long, so a token parsed without uid reports 0 rather than null, and 0 cannot be
     * told apart from a missing id.
     */
    @JSONField(name = "uid")
    private long userId;

    @JSONField(name = "uname")
    private String userName;

    public String getAvatar() {
        return avatar;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public long getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        return email;
    }

    public String getJobName() {
        return jobName;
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

    /**
     * Returns the value exactly as stored; nothing here decrypts it.
     */
    public String getPassword() {
        return password;
    }

    public int getReceiveInvitation() {
        return receiveInvitation;
    }

    public long getRoleId() {
        return roleId;
    }

    /**
     * Permission code n is tested as (getRoleRight() & (1 << (n - 1))) != 0. Code 3 is bit 2,
     * value 4, so a mask of 6 grants codes 2 and 3 but not 1. An int holds codes 1 to 32.
     */
    public int getRoleRight() {
        return roleRight;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDeptId(long deptId) {
        this.deptId = deptId;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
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

    /**
     * Does no encryption itself, so the caller must pass the already encrypted text to keep the
     * field's rule.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setReceiveInvitation(int receiveInvitation) {
        this.receiveInvitation = receiveInvitation;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setRoleRight(int roleRight) {
        this.roleRight = roleRight;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
