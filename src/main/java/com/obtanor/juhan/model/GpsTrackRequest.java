/*
 * Holds company, sheet and user ids, sent under "cid", "sid" and "uid", each defaulting to 0.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class GpsTrackRequest implements Serializable {

    @JSONField(name = "cid")
    private long companyId;
    @JSONField(name = "sid")
    private long sheetId;
    @JSONField(name = "uid")
    private long userId;

    public long getCompanyId() {
        return companyId;
    }

    public long getSheetId() {
        return sheetId;
    }

    public long getUserId() {
        return userId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public GpsTrackRequest() {
    }

    /**
     * Sets company and user only; sheetId stays 0 until setSheetId is called. Both parameters are
     * long, so passing them in the wrong order still compiles.
     */
    public GpsTrackRequest(long companyId, long userId) {
        this.companyId = companyId;
        this.userId = userId;
    }

}
