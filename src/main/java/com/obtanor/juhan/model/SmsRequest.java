/*
 * Holds a phone number and its nation code as strings under the JSON keys "nation_code" and
 * "phone_number". Because both are Strings, leading zeros or a plus sign are kept exactly as given
 * rather than lost to numeric parsing.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SmsRequest implements Serializable {

    @JSONField(name = "nation_code")
    private String nationCode;

    @JSONField(name = "phone_number")
    private String phoneNumber;

    public String getNationCode() {
        return nationCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

}
