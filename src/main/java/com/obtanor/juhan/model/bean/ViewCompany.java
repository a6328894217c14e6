/*
 * fastjson builds it through the empty constructor and setters, mapping cid, cname, fullname, lat
 * and lng. Code that creates one directly uses the four-argument constructor.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A company's settings: short name, full name and centre point.
 */
public class ViewCompany implements Serializable {

    @JSONField(name = "cid")
    private long companyId;

    @JSONField(name = "cname")
    private String name;

    @JSONField(name = "fullname")
    private String fullName;

    /**
     * Latitude and longitude default to 0.0, so a company with no centre in the reply reads as the
     * point 0,0 instead of as missing.
     */
    @JSONField(name = "lat")
    private double latitude;

    @JSONField(name = "lng")
    private double longitude;

    public ViewCompany() {

    }

    /**
     * Leaves name null because only the id, full name and centre are given, so the short name must
     * be set separately when needed.
     */
    public ViewCompany(long companyId, String fullName, double latitude, double longitude) {
        this.companyId = companyId;
        this.fullName = fullName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getFullName() {
        return fullName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }
}
