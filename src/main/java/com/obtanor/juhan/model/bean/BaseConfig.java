/*
 * Mixes per-instance and app-wide state. The upload address and profile fields live on each parsed
 * instance, but the help page goes through the annotated accessors into a static field. Parsing
 * any config therefore overwrites the value every instance returns.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The "config" part of the base data: upload address, the user's current profile and the help
 * page. helpPage and fontScale are held statically for the whole app; the help page is filled
 * when a config is parsed.
 */
public class BaseConfig implements Serializable {

    /**
     * Starts at 1.0. Nothing in this class changes it, so its value is whatever other code last
     * assigned.
     */
    public static float fontScale = 1.0f;

    public static String helpPage;

    @JSONField(name = "upurl")
    private String uploadUrl;

    @JSONField(name = "avatar")
    private String userAvatar;

    @JSONField(name = "email")
    private String userEmail;

    @JSONField(name = "phone")
    private String userMobile;

    @JSONField(name = "uname")
    private String userName;

    /**
     * The annotation sits on the accessor because no instance field exists for it. fastjson reads
     * and writes the JSON key help through this getter and the setter below.
     */
    @JSONField(name = "help")
    public String getHelpPage() {
        return helpPage;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getUserName() {
        return userName;
    }

    @JSONField(name = "help")
    public void setHelpPage(String helpPage) {
        // Assigns through the class name because the parameter shadows the static field. fastjson
        // calls this setter only for a config that has the help key, so parsing one without it
        // keeps the earlier page.
        BaseConfig.helpPage = helpPage;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
