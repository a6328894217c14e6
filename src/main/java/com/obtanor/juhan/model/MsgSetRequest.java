package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Sets the status of one message for one user; fastjson writes the keys mid, status and uid. The
 * primitive ids and status go out as 0 when not set.
 */
public class MsgSetRequest implements Serializable {

    @JSONField(name = "mid")
    private long id;
    private int status;
    @JSONField(name = "uid")
    private long userId;

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public long getUserId() {
        return userId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

}
