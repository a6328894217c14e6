/*
 * Describes one push message: title and content text, a list of target tokens, a map of extra
 * parameters, optional activity, intent, url and custom-content strings, an id, an environment
 * number and an action type. fastjson writes actionType, customContent and id under "action_type",
 * "cust_content" and "msg_id", and the rest under their own names. SheetRequest embeds an instance
 * under its "pushmsg" key.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PushMessage implements Serializable {

    /**
     * Starts at 3 rather than 0, so a message whose setter is never called, or JSON without
     * "action_type", keeps 3.
     */
    @JSONField(name = "action_type")
    private int actionType = 3;
    private String activity;
    private String content;
    @JSONField(name = "cust_content")
    private String customContent;
    private int environment;
    /**
     * id stays 0 unless it is set or read from "msg_id".
     */
    @JSONField(name = "msg_id")
    private long id;
    private String intent;
    /**
     * Values are plain Objects, so they are serialized however fastjson handles their runtime
     * types.
     */
    private Map<String, Object> param;
    private String title;
    /**
     * setTokens stores the caller's list itself, so later changes to that list show up here.
     */
    private List<String> tokens;
    private String url;

    public int getActionType() {
        return actionType;
    }

    public String getActivity() {
        return activity;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public int getEnvironment() {
        return environment;
    }

    public long getId() {
        return id;
    }

    public String getIntent() {
        return intent;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getTokens() {
        return tokens;
    }

    public String getUrl() {
        return url;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCustomContent(String customContent) {
        this.customContent = customContent;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTokens(List<String> tokens) {
        this.tokens = tokens;

    }

    public void setUrl(String url) {
        this.url = url;
    }

}
