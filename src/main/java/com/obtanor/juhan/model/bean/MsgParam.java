/*
 * Holds the parameters attached to a message: user, role, department and company ids, a login
 * name, a user name, a second company id and a free-form extra string. Every JSON key carries a p
 * prefix (puid, pcid, pext and so on). These keys therefore differ from the uid, cid and did used
 * by LoginResult and BaseSheet for fields of the same Java name.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MsgParam implements Serializable {

    //被关联至的用户公司id
    @JSONField(name = "pocid")
    private long originalCompanyId;

    //返回消息参数中的部门id
    @JSONField(name = "pdid")
    private long deptId;

    //消息附加参数
    @JSONField(name = "pext")
    private String extend;

    //登录名称
    @JSONField(name = "plname")
    private String loginName;

    //返回消息参数中的公司id
    @JSONField(name = "pcid")
    private long companyId;

    //返回消息参数中的用户id
    @JSONField(name = "puid")
    private long userId;

    //返回消息参数中的用户名称
    @JSONField(name = "puname")
    private String userName;

    //返回消息参数中的角色id
    @JSONField(name = "prid")
    private long roleId;

    public long getCompanyId() {
        return companyId;
    }

    public long getDeptId() {
        return deptId;
    }

    /**
     * Returns the pext string as stored. No parsing happens here, so any structure inside it is
     * left to the caller.
     */
    public String getExtend() {
        return extend;
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * Reads the value bound to pocid; a missing key gives 0.
     */
    public long getOriginalCompanyId() {
        return originalCompanyId;
    }

    public long getRoleId() {
        return roleId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setDeptId(long deptId) {
        this.deptId = deptId;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setOriginalCompanyId(long originalCompanyId) {
        this.originalCompanyId = originalCompanyId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
