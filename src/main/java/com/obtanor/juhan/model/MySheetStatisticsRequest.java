/*
 * Carries company and user ids, an int status, and a date described by two strings: a format under
 * "format" and a value under "value". status has no annotation, so its key is its own name.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MySheetStatisticsRequest implements Serializable {

    @JSONField(name = "cid")
    private long companyId;
    /**
     * Both date fields are sent as plain strings; nothing in this class parses dateValue or checks
     * it against dateFormat.
     */
    @JSONField(name = "format")
    private String dateFormat;
    @JSONField(name = "value")
    private String dateValue;
    private int status;
    @JSONField(name = "uid")
    private long userId;

    public long getCompanyId() {
        return companyId;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getDateValue() {
        return dateValue;
    }

    public int getStatus() {
        return status;
    }

    public long getUserId() {
        return userId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setDateValue(String dateValue) {
        this.dateValue = dateValue;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

}
