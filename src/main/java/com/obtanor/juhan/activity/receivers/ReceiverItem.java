/*
 * Holds one pickable user, filled through its setters, with a flag that records whether the user
 * is picked.
 */
package com.obtanor.juhan.activity.receivers;

import java.io.Serializable;

/**
 * A user of the receiver picker's right list. The token is "platform,token" of the user's push
 * registration; select is the pick flag. Serializable because the picks travel in a fragment's
 * arguments.
 */
public class ReceiverItem implements Serializable {
    /**
     * Every field keeps its default until a setter runs: id is 0 and the strings are null.
     */
    private long id;
    private String account;
    private String name;
    private String job;
    private String token;
    /**
     * The pick flag starts false, so a new item counts as not picked until setSelect(true) is
     * called.
     */
    private boolean select;

    public String getAccount() {
        return account;
    }

    public long getId() {
        return id;
    }

    public String getJob() {
        return job;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public boolean isSelect() {
        return select;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
