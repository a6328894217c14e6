/*
 * Models one row of a drawing list. A row holds the sheet, type, business and receive ids, the
 * type and business names, who received it with their avatar and when, plus a status and an
 * upcoming flag. Identity rests on the sheet id alone: equals and hashCode ignore every other
 * field, so two rows for the same sheet count as one in sets, map keys and list lookups.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Objects;

public class SheetItem implements Serializable {

    //纸质图纸id
    @JSONField(name = "sid")
    private long sheetId;

    //分类id
    @JSONField(name = "tid")
    private long typeId;

    //业务id
    @JSONField(name = "bid")
    private long bizTypeId;

    //领取记录id
    @JSONField(name = "aid")
    private long arriveId;

    //分类名称
    @JSONField(name = "tname")
    private String typeName;

    //业务名称
    @JSONField(name = "bname")
    private String bizTypeName;

    //领取用户
    @JSONField(name = "cuser")
    private String createUser;

    //领取用户头像
    @JSONField(name = "cavatar")
    private String createUserAvatar;

    //纸质图纸领取时间
    @JSONField(name = "ctime")
    private String createTime;

    //纸质图纸状态
    private int status;

    //是否快到期
    private boolean upcoming;

    public long getArriveId() {
        return arriveId;
    }

    public long getBizTypeId() {
        return bizTypeId;
    }

    public String getBizTypeName() {
        return bizTypeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getCreateUserAvatar() {
        return createUserAvatar;
    }

    public long getSheetId() {
        return sheetId;
    }

    public int getStatus() {
        return status;
    }

    public long getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isUpcoming() {
        return upcoming;
    }

    public void setArriveId(long arriveId) {
        this.arriveId = arriveId;
    }

    public void setBizTypeId(long bizTypeId) {
        this.bizTypeId = bizTypeId;
    }

    public void setBizTypeName(String bizTypeName) {
        this.bizTypeName = bizTypeName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setCreateUserAvatar(String createUserAvatar) {
        this.createUserAvatar = createUserAvatar;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUpcoming(boolean upcoming) {
        this.upcoming = upcoming;
    }

    /**
     * Two items with sid 7 but aid 1 and aid 2 compare equal. Adding both to a HashSet keeps only
     * the first, and List.remove drops whichever one comes first.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // instanceof is false for null, so equals(null) returns false. It is true for subclasses,
        // which then also compare by sheet id alone.
        if ((obj instanceof SheetItem))
            return getSheetId() == ((SheetItem) obj).getSheetId();
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the sheet id, in line with equals, so equal items always share a hash.
        // Changing sheetId while the item sits in a HashSet or is used as a HashMap key leaves it
        // in the wrong bucket.
        return Objects.hash(
                getSheetId()
        );
    }
}
