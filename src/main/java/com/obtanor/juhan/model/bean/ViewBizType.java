/*
 * Describes one business type within a type: its parent type id, its own id, its name and a rights
 * value. The JSON key id fills typeId and btid fills bizTypeId, so the plain id in the payload
 * does not go to bizTypeId.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ViewBizType implements Serializable {

    //分类id
    @JSONField(name = "id")
    private long typeId;

    //业务id
    @JSONField(name = "btid")
    private long bizTypeId;

    //业务名称
    @JSONField(name = "btname")
    private String bizTypeName;

    //业务的权限集合
    private int rights;

    public long getBizTypeId() {
        return bizTypeId;
    }

    /**
     * Leaves both ids and rights at 0 and the name null, for a deserializer or the setters to
     * fill.
     */
    public ViewBizType() {

    }

    public ViewBizType(long typeId,
                       long bizTypeId,
                       String bizTypeName,
                       int rights) {
        this.typeId = typeId;
        this.bizTypeId = bizTypeId;
        this.bizTypeName = bizTypeName;
        this.rights = rights;
    }

    /**
     * Same as the four-argument form, except that rights stays 0.
     */
    public ViewBizType(long typeId,
                       long bizTypeId,
                       String bizTypeName) {
        this.typeId = typeId;
        this.bizTypeId = bizTypeId;
        this.bizTypeName = bizTypeName;
    }

    public String getBizTypeName() {
        return bizTypeName;
    }

    public int getRights() {
        return rights;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setBizTypeId(long bizTypeId) {
        this.bizTypeId = bizTypeId;
    }

    public void setBizTypeName(String bizTypeName) {
        this.bizTypeName = bizTypeName;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }
}
