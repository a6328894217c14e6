/*
 * Carries one drawing record as exchanged in JSON. It ties the drawing's id, code and XML body to
 * its receive record, business type, plan-end value, status and tracking flag, and to the owning
 * user, department and company ids. Every field is renamed through JSONField to a short key such
 * as sid, aid or did, so renaming a Java field leaves the wire format alone, but editing an
 * annotation changes it.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * All fields are primitives or strings. A missing JSON key leaves the numbers at 0, track at
 * false, and code or xml at null, so a 0 id cannot be told apart from an absent one.
 */
public class BaseSheet implements Serializable {

    //图纸编码
    @JSONField(name = "code")
    private String sheetCode;

    //领取id
    @JSONField(name = "aid")
    private long sheetArriveId;

    //业务id
    @JSONField(name = "biztype")
    private long bizTypeId;

    //预计结束时间
    @JSONField(name = "planend")
    private long planEnd;

    //图纸id
    @JSONField(name = "sid")
    private long sheetId;

    //图纸状态
    @JSONField(name = "status")
    private long sheetStatus;

    //图纸数据
    @JSONField(name = "xml")
    private String sheetXml;

    //用户id
    @JSONField(name = "uid")
    private long userId;

    //部门id
    @JSONField(name = "did")
    private long departmentId;

    //公司id
    @JSONField(name = "cid")
    private long companyId;

    //是否追踪图纸
    @JSONField(name = "track")
    private boolean trackSheet;

    public long getBizTypeId() {
        return bizTypeId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public long getPlanEnd() {
        return planEnd;
    }

    public long getSheetArriveId() {
        return sheetArriveId;
    }

    public String getSheetCode() {
        return sheetCode;
    }

    public long getSheetId() {
        return sheetId;
    }

    /**
     * Status is held as a long here, while SheetDetail, SheetPreview and SheetItem hold it as an
     * int.
     */
    public long getSheetStatus() {
        return sheetStatus;
    }

    public String getSheetXml() {
        return sheetXml;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isTrackSheet() {
        return trackSheet;
    }

    public void setBizTypeId(long bizTypeId) {
        this.bizTypeId = bizTypeId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public void setPlanEnd(long planEnd) {
        this.planEnd = planEnd;
    }

    public void setSheetArriveId(long sheetArriveId) {
        this.sheetArriveId = sheetArriveId;
    }

    public void setSheetCode(String sheetCode) {
        this.sheetCode = sheetCode;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    public void setSheetStatus(long sheetStatus) {
        this.sheetStatus = sheetStatus;
    }

    public void setSheetXml(String sheetXml) {
        this.sheetXml = sheetXml;
    }

    public void setTrackSheet(boolean trackSheet) {
        this.trackSheet = trackSheet;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
