/*
 * Identifies a caller by company, department, role, user and original company ids plus a page
 * index, each bound to a short JSON key. It extends BaseView, so the inherited properties travel
 * in the same JSON object. The constructors fill only the company id, or the company and user ids;
 * every other field keeps its zero default until a setter or fastjson assigns it.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.obtanor.juhan.model.bean.BaseView;

import java.io.Serializable;

public class ConfigRequest extends BaseView implements Serializable {

    @JSONField(name = "did")
    private long departmentId;
    @JSONField(name = "ocid")
    private long originalCompanyId;
    @JSONField(name = "rid")
    private long roleId;
    @JSONField(name = "uid")
    private long userId;
    @JSONField(name = "cid")
    private long companyId;
    /**
     * pageIndex is an int read from "pindex"; nothing in this class checks its range, so a zero or
     * negative value passes through unchanged.
     */
    @JSONField(name = "pindex")
    private int pageIndex;

    public long getCompanyId() {
        return companyId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public long getOriginalCompanyId() {
        return originalCompanyId;
    }

    public long getRoleId() {
        return roleId;
    }

    public long getUserId() {
        return userId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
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

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public ConfigRequest() {
    }

    public ConfigRequest(long companyId) {
        this.companyId = companyId;
    }

    /**
     * Both parameters are long, so passing user and company in reverse order still compiles.
     */
    public ConfigRequest(long companyId, long userId) {
        this.companyId = companyId;
        this.userId = userId;
    }

}
