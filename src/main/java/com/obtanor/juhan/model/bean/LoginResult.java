/*
 * Receives the login response: the signed-in user's identity and contact data, role id and
 * permission value, department and company, a second company id under ocid, and settings such as
 * period, invitation and the upload URL. Each field takes its JSON key from its JSONField
 * annotation, and the accessors only copy values in and out. Changing a key name therefore means
 * editing the annotation, not the getter.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Sets no defaults of its own. The int and long fields start at 0 and the strings at null until
 * fastjson or a setter fills them.
 */
public class LoginResult implements Serializable {

    /**
     * Kept as a raw int with no constants defined for it here, so any comparison uses bare
     * numbers.
     */
    @JSONField(name = "ustatus")
    private int userStatus;

    @JSONField(name = "uname")
    private String userName;

    @JSONField(name = "uid")
    private long userId;

    /**
     * The permission key maps to an int here, while ViewDeptUser reads its role right as a long.
     */
    @JSONField(name = "permission")
    private int rolePermission;

    @JSONField(name = "rid")
    private long roleId;

    @JSONField(name = "phone")
    private String userPhone;

    /**
     * Bound to the period key but exposed as getGpsPeriod; nothing in this class fixes its unit or
     * range.
     */
    @JSONField(name = "period")
    private int gpsPeriod;

    @JSONField(name = "job")
    private String userJob;

    /**
     * The invitation value is an int, not a boolean, so whatever number arrives is passed through
     * unchanged.
     */
    @JSONField(name = "invitation")
    private int receiveInvitation;

    @JSONField(name = "email")
    private String userEmail;

    @JSONField(name = "dname")
    private String deptName;

    @JSONField(name = "did")
    private long deptId;

    @JSONField(name = "cname")
    private String companyName;

    /**
     * cid and ocid are separate fields, so the two company ids can differ, and neither is derived
     * from the other.
     */
    @JSONField(name = "cid")
    private long companyId;

    @JSONField(name = "avatar")
    private String userAvatar;

    @JSONField(name = "ocid")
    private long originalCompanyId;

    @JSONField(name = "upurl")
    private String uploadUrl;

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

    public int getGpsPeriod() {
        return gpsPeriod;
    }

    public long getOriginalCompanyId() {
        return originalCompanyId;
    }

    public int getReceiveInvitation() {
        return receiveInvitation;
    }

    public long getRoleId() {
        return roleId;
    }

    public int getRolePermission() {
        return rolePermission;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserJob() {
        return userJob;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public int getUserStatus() {
        return userStatus;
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

    public void setGpsPeriod(int gpsPeriod) {
        this.gpsPeriod = gpsPeriod;
    }

    public void setOriginalCompanyId(long originalCompanyId) {
        this.originalCompanyId = originalCompanyId;
    }

    public void setReceiveInvitation(int receiveInvitation) {
        this.receiveInvitation = receiveInvitation;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setRolePermission(int rolePermission) {
        this.rolePermission = rolePermission;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserJob(String userJob) {
        this.userJob = userJob;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }
}
