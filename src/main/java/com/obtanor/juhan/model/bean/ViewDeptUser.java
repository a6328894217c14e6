/*
 * Represents one user together with their department. It holds the department id and name, the
 * user id, name, login account and job, a role right value, and a push platform and token. Keys
 * come from JSONField, so the login name is read from account and the role right from right;
 * BaseData holds a list of these under dept_users.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ViewDeptUser implements Serializable {

    //部门id
    @JSONField(name = "did")
    private long departmentId;

    //部门名称
    @JSONField(name = "dname")
    private String departmentName;

    @JSONField(name = "uid")
    private long userId;

    @JSONField(name = "uname")
    private String userName;

    //登录名称
    @JSONField(name = "account")
    private String loginName;

    @JSONField(name = "job")
    private String jobName;

    //角色权限
    @JSONField(name = "right")
    private long roleRight;

    //推送平台
    @JSONField(name = "platform")
    private int pushPlatform;

    //推送凭证TOKEN
    @JSONField(name = "token")
    private String pushToken;

    public long getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getJobName() {
        return jobName;
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * The platform is a raw int and the token a string. No constants are defined here, and they
     * stay 0 and null when the JSON omits them.
     */
    public int getPushPlatform() {
        return pushPlatform;
    }

    public String getPushToken() {
        return pushToken;
    }

    /**
     * The role right is a long here, while rights in ViewType and ViewBizType and the permission
     * in LoginResult are ints.
     */
    public long getRoleRight() {
        return roleRight;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setPushPlatform(int pushPlatform) {
        this.pushPlatform = pushPlatform;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setRoleRight(long roleRight) {
        this.roleRight = roleRight;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
