/*
 * Describes one received drawing: its XML body, code, receive-record status, tracking flag and two
 * times. Only planEndTime and receivedTime are renamed, to planend and received. xml, status, code
 * and track use their field names as JSON keys, so renaming those fields changes the wire format.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SheetDetail implements Serializable {

    //图纸的xml
    private String xml;

    //预计完成时间
    @JSONField(name = "planend")
    private long planEndTime;

    //领取日期
    @JSONField(name = "received")
    private String receivedTime;

    //图纸领取记录的状态ID
    private int status;

    //图纸编码
    private String code;

    //图纸追踪状态
    private boolean track;

    public String getCode() {
        return code;
    }

    /**
     * The plan end is a long while the received time is a string, so the two cannot be compared
     * without converting one of them.
     */
    public long getPlanEndTime() {
        return planEndTime;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public int getStatus() {
        return status;
    }

    public String getXml() {
        return xml;
    }

    public boolean isTrack() {
        return track;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTrack(boolean track) {
        this.track = track;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
}
