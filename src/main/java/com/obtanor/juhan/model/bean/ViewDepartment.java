/*
 * Department row that fastjson fills from did, dname, nick and cid. delete_mode is not declared
 * here and comes from the superclass, so the same object serves for listing, editing and deleting.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One department of a company. Sent back with delete_mode set to delete it.
 */
public class ViewDepartment extends BaseView implements Serializable {

    @JSONField(name = "cid")
    private long companyId;

    /**
     * A primitive long, so it reads 0 when the key did is absent.
     */
    @JSONField(name = "did")
    private long id;

    @JSONField(name = "dname")
    private String name;

    /**
     * nick is a second name kept alongside dname; this class does not relate the two.
     */
    @JSONField(name = "nick")
    private String nick;

    public long getCompanyId() {
        return companyId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
