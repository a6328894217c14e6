package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Login name and password that fastjson writes under the keys lname and pwd. Any value left unset
 * stays null, and no other fields are sent.
 */
public class PwdVerifyRequest implements Serializable {

    @JSONField(name = "lname")
    private String loginName;
    @JSONField(name = "pwd")
    private String password;

    public String getLoginName() {
        return loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
