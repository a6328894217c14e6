/*
 * Serializable bean holding a company id, a user id and an unlock flag; fastjson maps the two ids
 * to and from the keys "cid" and "uid", while unlock keeps its own field name as its JSON key.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ViewUserUnlock implements Serializable {
    @JSONField(name = "cid")
    private long companyId;
    @JSONField(name = "uid")
    private long userId;
    private boolean unlock;

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isUnlock() {
        return unlock;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }
}
