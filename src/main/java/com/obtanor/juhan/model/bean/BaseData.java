/*
 * Groups the reference data a client receives in one JSON object: a config object, type and
 * business-type lists kept apart for the paper and sheet groupings, and the department-user list.
 * fastjson binds each field to the snake_case key named in its JSONField annotation. The getters
 * and setters only read and replace the references, without copying or checking them.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable without a serialVersionUID, so the JVM computes one from the class
 * shape, and adding or removing a field changes it.
 */
public class BaseData implements Serializable {

    //配置项
    @JSONField(name = "config")
    private BaseConfig baseConfig;

    //电子图纸分类
    @JSONField(name = "paper_types")
    private List<ViewType> paperTypes;

    //纸质图纸分类
    @JSONField(name = "sheet_types")
    private List<ViewType> sheetTypes;

    //电子图纸业务类型
    @JSONField(name = "paper_biztypes")
    private List<ViewBizType> paperBizTypes;

    //纸质图纸业务类型
    @JSONField(name = "sheet_biztypes")
    private List<ViewBizType> sheetBizTypes;

    //用户部门
    @JSONField(name = "dept_users")
    private List<ViewDeptUser> deptUsers;

    public BaseConfig getBaseConfig() {
        return baseConfig;
    }

    public List<ViewDeptUser> getDeptUsers() {
        return deptUsers;
    }

    public List<ViewBizType> getPaperBizTypes() {
        return paperBizTypes;
    }

    /**
     * Returns the list reference held by the bean. When the paper_types key was absent, this is
     * null rather than an empty list, so check it before iterating.
     */
    public List<ViewType> getPaperTypes() {
        return paperTypes;
    }

    public List<ViewBizType> getSheetBizTypes() {
        return sheetBizTypes;
    }

    public List<ViewType> getSheetTypes() {
        return sheetTypes;
    }

    public void setBaseConfig(BaseConfig baseConfig) {
        this.baseConfig = baseConfig;
    }

    public void setDeptUsers(List<ViewDeptUser> deptUsers) {
        this.deptUsers = deptUsers;
    }

    public void setPaperBizTypes(List<ViewBizType> paperBizTypes) {
        this.paperBizTypes = paperBizTypes;
    }

    public void setPaperTypes(List<ViewType> paperTypes) {
        this.paperTypes = paperTypes;
    }

    public void setSheetBizTypes(List<ViewBizType> sheetBizTypes) {
        this.sheetBizTypes = sheetBizTypes;
    }

    public void setSheetTypes(List<ViewType> sheetTypes) {
        this.sheetTypes = sheetTypes;
    }
}
