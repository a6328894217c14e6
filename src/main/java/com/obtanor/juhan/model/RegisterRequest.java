package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Sign-up payload with the e-mail address, login name, password and e-mail verify code, written by
 * fastjson under the keys email, lname, pwd and code. verifyCode goes out as code, the same key
 * PwdFindRequest uses for its code.
 */
public class RegisterRequest implements Serializable {

    private String email;
    @JSONField(name = "lname")
    private String loginName;
    @JSONField(name = "pwd")
    private String password;
    @JSONField(name = "code")
    private String verifyCode;

    public String getEmail() {
        return email;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getPassword() {
        return password;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

}
