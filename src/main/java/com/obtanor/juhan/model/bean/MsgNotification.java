/*
 * Parsed message-centre entry. fastjson maps the keys mid, type, subtitle, ptime and param to the
 * fields and keeps the nested param object as a MsgParam. The setters assign without checks, so a
 * status outside 0 to 3 or an unknown typeCode is stored as given.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One message of the message centre. typeCode is "UserApply", "Text", "Html", "Url" or "Notice";
 * status is 0 unread, 1 read, 2 rejected, 3 agreed.
 */
public class MsgNotification implements Serializable {

    @JSONField(name = "mid")
    private long id;

    /**
     * The JSON key type becomes typeCode. If the key is absent the field is null, which matches
     * none of the listed names.
     */
    @JSONField(name = "type")
    private String typeCode;

    private String title;

    @JSONField(name = "subtitle")
    private String subTitle;

    private String content;

    private String icon;

    /**
     * Kept as the server's text; no date parsing happens here.
     */
    @JSONField(name = "ptime")
    private String postTime;

    /**
     * A primitive int, so a reply without status reads as 0, the unread value.
     */
    private int status;

    /**
     * Null when the reply has no param key, so readers must check it before use.
     */
    @JSONField(name = "param")
    private MsgParam param;

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public MsgParam getParam() {
        return param;
    }

    public String getPostTime() {
        return postTime;
    }

    public int getStatus() {
        return status;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setParam(MsgParam param) {
        this.param = param;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }
}
