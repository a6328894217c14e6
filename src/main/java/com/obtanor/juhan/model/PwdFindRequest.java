package com.obtanor.juhan.model;

import java.io.Serializable;

/**
 * Holds a code, an e-mail address and a password. With no JSONField annotations, fastjson uses the
 * field names code, email and pwd as keys.
 */
public class PwdFindRequest implements Serializable {

    private String code;
    private String email;
    private String pwd;

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public String getPwd() {
        return pwd;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

}
