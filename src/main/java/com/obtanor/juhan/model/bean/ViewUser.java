/*
 * User row for the configuration screens, mapped by fastjson from short keys, with the delete flag
 * coming from the superclass. It carries both ids and display names for department and role, so a
 * list can show names while edits send ids. Setters store values unchecked, so status values other
 * than 1 and 2 pass through unchanged.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One user of a company as listed and edited under configuration. status 1 is normal and 2
 * locked. userPwd is sent hashed, and null when the password is left unchanged.
 */
public class ViewUser extends BaseView implements Serializable {

    @JSONField(name = "avatar")
    private String avatar;

    @JSONField(name = "cid")
    private long companyId;

    /**
     * deptId and deptName are independent fields: changing deptId does not update deptName, so
     * both must be set when moving the user.
     */
    @JSONField(name = "did")
    private long deptId;

    @JSONField(name = "dname")
    private String deptName;

    @JSONField(name = "email")
    private String email;

    /**
     * An int read from the key excluded. This class gives its values no meaning, and it defaults
     * to 0.
     */
    @JSONField(name = "excluded")
    private int excluded;

    @JSONField(name = "job")
    private String job;

    @JSONField(name = "lname")
    private String loginName;

    @JSONField(name = "phone")
    private String mobile;

    /**
     * roleId and roleName are also independent: setRoleId leaves roleName as it was.
     */
    @JSONField(name = "rid")
    private long roleId;

    @JSONField(name = "rname")
    private String roleName;

    /**
     * Defaults to 0, which is neither normal nor locked, when the key is missing.
     */
    @JSONField(name = "status")
    private int status;

    /**
     * A primitive long, so it reads 0 when the key uid is absent.
     */
    @JSONField(name = "uid")
    private long userId;

    @JSONField(name = "uname")
    private String userName;

    /**
     * With fastjson's default settings a null string is left out of the JSON, so an unchanged
     * password sends no pwd key at all.
     */
    @JSONField(name = "pwd")
    private String userPwd;

    public String getAvatar() {
        return avatar;
    }

    public long getCompanyId() {
        return companyId;
    }

    public long getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getEmail() {
        return email;
    }

    public int getExcluded() {
        return excluded;
    }

    public String getJob() {
        return job;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getMobile() {
        return mobile;
    }

    public long getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getStatus() {
        return status;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setDeptId(long deptId) {
        this.deptId = deptId;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExcluded(int excluded) {
        this.excluded = excluded;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Pass the already hashed value; the setter hashes nothing itself.
     */
    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }
}
