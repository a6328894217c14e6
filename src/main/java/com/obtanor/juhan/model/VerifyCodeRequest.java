/*
 * Two-field request whose type picks the purpose. fastjson writes the keys email and type, and an
 * unset type goes out as 0, which matches none of the listed purposes.
 */
package com.obtanor.juhan.model;

import java.io.Serializable;

/**
 * Asks for an e-mail verify code. type: 1 register, 2 find password, 3 change e-mail.
 */
public class VerifyCodeRequest implements Serializable {

    private String email;
    private int type;

    public String getEmail() {
        return email;
    }

    public int getType() {
        return type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setType(int type) {
        this.type = type;
    }

}
