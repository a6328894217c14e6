/*
 * Holds an app upgrade description that fastjson reads from or writes to JSON. Each field is bound
 * to a short wire key through its annotation, so a payload such as {"name":..., "size":...,
 * "log":..., "url":..., "forced":true, "version":...} fills the matching properties. It extends
 * BaseResponse, so its inherited properties travel in the same JSON object.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class AppUpgradeResponse extends BaseResponse implements Serializable {

    @JSONField(name = "name")
    private String appName;
    /**
     * appSize is a primitive long, so a payload without "size" leaves it at 0 rather than null.
     */
    @JSONField(name = "size")
    private long appSize;
    @JSONField(name = "log")
    private String changeLog;
    @JSONField(name = "url")
    private String downloadUrl;
    /**
     * When the "forced" key is absent, the primitive stays false.
     */
    @JSONField(name = "forced")
    private boolean forced;
    @JSONField(name = "version")
    private String version;

    public String getAppName() {
        return appName;
    }

    public long getAppSize() {
        return appSize;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVersion() {
        return version;
    }

    public boolean isForced() {
        return forced;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
