/*
 * Role row mapped from rid, rname, right and cid, with delete_mode coming from the superclass. The
 * right mask uses the same layout as PermissionRole codes, where code n sets bit n-1.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One role of a company with its permission bit mask. Sent back with delete_mode set to delete
 * it.
 */
public class ViewRole extends BaseView implements Serializable {

    @JSONField(name = "cid")
    private long companyId;

    @JSONField(name = "rid")
    private long id;

    @JSONField(name = "rname")
    private String name;

    /**
     * A role holding permission codes 1 and 3 has right 1 + 4 = 5. setRight stores the value as
     * given, without checking which bits are set.
     */
    @JSONField(name = "right")
    private int right;

    public long getCompanyId() {
        return companyId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRight() {
        return right;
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

    public void setRight(int right) {
        this.right = right;
    }
}
