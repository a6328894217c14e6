/*
 * Carries an app string and a log text along with company and user ids. Only the ids are renamed,
 * to "cid" and "uid"; app and log use their own names as JSON keys, and the ids default to 0 when
 * those keys are absent.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CrashReportRequest implements Serializable {

    private String app;

    @JSONField(name = "cid")
    private long companyId;

    private String log;

    @JSONField(name = "uid")
    private long userId;


    public String getApp() {
        return app;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getLog() {
        return log;
    }

    public long getUserId() {
        return userId;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

}
