/*
 * Returns four int counts named committed, created, received and toBeReceived in a BaseResponse
 * subclass. All of them stay 0 when the JSON omits them.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MySheetOverviewResponse extends BaseResponse implements Serializable {

    private int committed;
    private int created;
    private int received;
    @JSONField(name = "todo")
    private int toBeReceived;

    public int getCommitted() {
        return committed;
    }

    public int getCreated() {
        return created;
    }

    public int getReceived() {
        return received;
    }

    public int getToBeReceived() {
        return toBeReceived;
    }

    public void setCommitted(int committed) {
        this.committed = committed;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public void setReceived(int received) {
        this.received = received;
    }

    public void setToBeReceived(int toBeReceived) {
        this.toBeReceived = toBeReceived;
    }

}
