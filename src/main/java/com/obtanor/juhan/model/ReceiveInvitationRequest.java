/*
 * Holds an original company id, a user id and an int value. The ids go under "ocid" and "uid", and
 * the value goes under its own name.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ReceiveInvitationRequest implements Serializable {

    @JSONField(name = "ocid")
    private long originalCompanyId;
    @JSONField(name = "uid")
    private long userId;
    /**
     * value is an unannotated int that stays 0 unless set; nothing in this class limits which
     * numbers it accepts.
     */
    private int value;

    public long getOriginalCompanyId() {
        return originalCompanyId;
    }

    public long getUserId() {
        return userId;
    }

    public int getValue() {
        return value;
    }

    public void setOriginalCompanyId(long originalCompanyId) {
        this.originalCompanyId = originalCompanyId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public ReceiveInvitationRequest() {
    }

    /**
     * The arguments run original company id, user id, value; the two longs can be swapped without
     * a compile error.
     */
    public ReceiveInvitationRequest(long originalCompanyId, long userId, int value) {
        this.originalCompanyId = originalCompanyId;
        this.userId = userId;
        this.value = value;
    }

}
