/*
 * Gathers what is held for one drawing: its id, code, XML, status and rights, and the type and
 * business ids with their names. It also holds the receive-record id with its plan-end and
 * received times, and flags for last sheet and tracking. No field has a JSONField annotation, so
 * any JSON mapping uses the plain property names, unlike SheetItem and SheetPreview, which read
 * the same ids from short keys such as sid and tid.
 */
package com.obtanor.juhan.model.bean;

import java.io.Serializable;

/**
 * Only lastSheet, receivedTime and needTrack have initial values. receivedTime starts as an empty
 * string rather than null, so string methods work on it before it is set, while typeName and
 * bizTypeName stay null until filled.
 */
public class SheetInfo implements Serializable {

    //纸质图纸id
    private long id;

    //纸质图纸编码
    private String code;

    //纸质图纸xml
    private String xml;

    //纸质图纸状态
    private int status;

    //纸质图纸的权限设置
    private int paperRights;

    //分类id
    private long typeId;

    //业务id
    private long bizTypeId;

    //领取记录id
    private long arriveId;

    //是否为最后一张图纸
    private boolean lastSheet = false;

    //图纸流转记录的预期完成时间
    private long planEnd;

    //图纸流转记录的领取时间
    private String receivedTime = "";

    //是否需要跟进
    private boolean needTrack = false;

    //分类名称
    private String typeName;

    //业务名称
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

    public long getId() {
        return id;
    }

    public int getPaperRights() {
        return paperRights;
    }

    public long getPlanEnd() {
        return planEnd;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public int getStatus() {
        return status;
    }

    public long getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getXml() {
        return xml;
    }

    /**
     * False unless setLastSheet(true) has been called; the bean never computes it from its other
     * fields.
     */
    public boolean isLastSheet() {
        return lastSheet;
    }

    public boolean isNeedTrack() {
        return needTrack;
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

    public void setId(long id) {
        this.id = id;
    }

    public void setLastSheet(boolean lastSheet) {
        this.lastSheet = lastSheet;
    }

    public void setNeedTrack(boolean needTrack) {
        this.needTrack = needTrack;
    }

    public void setPaperRights(int paperRights) {
        this.paperRights = paperRights;
    }

    public void setPlanEnd(long planEnd) {
        this.planEnd = planEnd;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
}
