/*
 * Plain carrier posted through EventBus: a publisher sets type and flag through the two-argument
 * constructor, then optionally code, message and data through setters before posting.
 */
package com.obtanor.juhan.listener.eventbus;

/**
 * EventBus event telling open screens that shared data changed. type names the kind of data
 * (101 font size, 200 own profile, 400 left the company, 401 departments, 402 roles, 403 users,
 * 601 company disbanded, 7 invitation, 8 company switched), code the change within it, and data
 * carries the changed item where there is one. Subscribers ignore events whose flag is false.
 */
public class DataSyncEvent<T> {

    private int type;
    private int code;
    private boolean flag;
    private String message;
    private T data;

    /**
     * Leaves flag false, so an event built this way is ignored by subscribers until setFlag(true)
     * is called.
     */
    public DataSyncEvent() {
    }

    /**
     * code stays 0 and message and data stay null until set, so a subscriber reading data for a
     * type with no changed item gets null.
     */
    public DataSyncEvent(int type, boolean flag) {
        this.type = type;
        this.flag = flag;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(int type) {
        this.type = type;
    }
}
