/*
 * Serializable bean for one paper record, carrying its business, company, department, user and
 * original-company ids together with the paper's own id, type, status, code and XML body. Every
 * field has a @JSONField name, so fastjson reads and writes the short keys btid, cid, did, uid,
 * ocid, pid, tid, status, code and xml rather than the Java field names. The getters and setters
 * only store and return values, with no checks.
 */
package com.obtanor.juhan.paper;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BasePaper implements Serializable {
    @JSONField(name = "btid")
    private long bizTypeId; //业务类别编号
    @JSONField(name = "cid")
    private long companyId; //公司编号
    @JSONField(name = "did")
    private long departmentId; //部门编号
    @JSONField(name = "uid")
    private long userId; //用户编号
    @JSONField(name = "ocid")
    private long originalCompanyId; //原公司编号

    @JSONField(name = "pid")
    private long paperId;  //档案编号
    @JSONField(name = "tid")
    private long typeId;   //档案类型编号
    /**
     * Status is a plain long, so any numeric value the JSON carries is accepted as is.
     */
    @JSONField(name = "status")
    private long paperStatus;  //档案状态
    @JSONField(name = "code")
    private String paperCode;  //档案编码
    /**
     * Holds the paper content as an XML string; nothing here parses or checks it.
     */
    @JSONField(name = "xml")
    private String paperXml;

    public long getBizTypeId() {
        return bizTypeId;
    }

    public void setBizTypeId(long bizTypeId) {
        this.bizTypeId = bizTypeId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getOriginalCompanyId() {
        return originalCompanyId;
    }

    public void setOriginalCompanyId(long originalCompanyId) {
        this.originalCompanyId = originalCompanyId;
    }

    public long getPaperId() {
        return paperId;
    }

    public void setPaperId(long paperId) {
        this.paperId = paperId;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public long getPaperStatus() {
        return paperStatus;
    }

    public void setPaperStatus(long paperStatus) {
        this.paperStatus = paperStatus;
    }

    public String getPaperCode() {
        return paperCode;
    }

    public void setPaperCode(String paperCode) {
        this.paperCode = paperCode;
    }

    public String getPaperXml() {
        return paperXml;
    }

    public void setPaperXml(String paperXml) {
        this.paperXml = paperXml;
    }
}
