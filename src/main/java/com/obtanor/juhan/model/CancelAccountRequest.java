/*
 * Holds the ids sent under "ocid" and "uid". Both are primitive longs, so a key missing from the
 * JSON leaves its field at 0.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CancelAccountRequest implements Serializable {

    @JSONField(name = "ocid")
    private long originalCompanyId;
    @JSONField(name = "uid")
    private long userId;

    public long getOriginalCompanyId() {
        return originalCompanyId;
    }

    public long getUserId() {
        return userId;
    }

    public void setOriginalCompanyId(long originalCompanyId) {
        this.originalCompanyId = originalCompanyId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

}
