/*
 * fastjson fills it from a log row, mapping uname to name and ctime to time, while avatar and
 * status keep their own names. status and time stay strings, so nothing is parsed or formatted
 * here, and a missing key leaves its field null.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One row of the invite log: the invited user, when, and the invitation's status text.
 */
public class InviteUserLog implements Serializable {

    private String avatar;

    @JSONField(name = "uname")
    private String name;

    private String status;

    @JSONField(name = "ctime")
    private String time;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
