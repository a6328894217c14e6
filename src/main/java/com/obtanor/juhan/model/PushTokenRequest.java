/*
 * Carries one token string for a company and user, along with a platform number. The field
 * initializer and both constructors all set that number to 1, so every new instance starts at 1
 * until setPlatform or fastjson changes it.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PushTokenRequest implements Serializable {

    @JSONField(name = "cid")
    private long companyId;
    private int platform = 1;
    private String token;
    @JSONField(name = "uid")
    private long userId;

    public long getCompanyId() {
        return companyId;
    }

    public int getPlatform() {
        return platform;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public PushTokenRequest() {
        this.platform = 1;
    }

    /**
     * The arguments run company, user, token. The two ids are both long, so passing them in
     * reverse order compiles, and platform is not a parameter and is 1 after this constructor.
     */
    public PushTokenRequest(long companyId, long userId, String token) {
        this.companyId = companyId;
        this.platform = 1;
        this.userId = userId;
        this.token = token;
    }

}
