/*
 * Carries the preview of one drawing: its id and code, its type, business and receive ids, status,
 * XML body, business name and two times. sheetId, typeId, bizTypeId, arriveId, planEndTime,
 * receivedTime and bizTypeName are renamed to the short keys sid, tid, bid, aid, planend, received
 * and bname. code, status and xml keep their field names as keys.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Unlike SheetItem, it does not override equals or hashCode, so two previews of the same sheet
 * stay distinct objects in sets and list lookups.
 */
public class SheetPreview implements Serializable {

    //纸质图纸id
    @JSONField(name = "sid")
    private long sheetId;

    //纸质图纸编码
    private String code;

    //分类id
    @JSONField(name = "tid")
    private long typeId;

    //业务id
    @JSONField(name = "bid")
    private long bizTypeId;

    //领取记录id
    @JSONField(name = "aid")
    private long arriveId;

    //纸质图纸状态
    private int status;

    //纸质图纸的xml数据
    private String xml;

    //日期
    @JSONField(name = "planend")
    private long planEndTime;

    //日期
    @JSONField(name = "received")
    private String receivedTime;

    //业务名称
    @JSONField(name = "bname")
    private String bizTypeName;

    public long getArriveId() {
        return arriveId;
    }

    public long getBizTypeId() {
        return bizTypeId;
    }

    public String getBizTypeName() {
        return bizTypeName;
    }

    public String getCode() {
        return code;
    }

    /**
     * planend is a long and received a string, as in SheetDetail, and both are kept in their raw
     * forms.
     */
    public long getPlanEndTime() {
        return planEndTime;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public long getSheetId() {
        return sheetId;
    }

    public int getStatus() {
        return status;
    }

    public long getTypeId() {
        return typeId;
    }

    public String getXml() {
        return xml;
    }

    public void setArriveId(long arriveId) {
        this.arriveId = arriveId;
    }

    public void setBizTypeId(long bizTypeId) {
        this.bizTypeId = bizTypeId;
    }

    public void setBizTypeName(String bizTypeName) {
        this.bizTypeName = bizTypeName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPlanEndTime(long planEndTime) {
        this.planEndTime = planEndTime;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
}
