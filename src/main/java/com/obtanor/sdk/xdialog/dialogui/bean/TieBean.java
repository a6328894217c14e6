/*
 * Holds only the text shown for one sheet row; buildSheet reads nothing else.
 */
package com.obtanor.sdk.xdialog.dialogui.bean;

/**
 * One row of a sheet dialog.
 */
public class TieBean {

    private String title;

    public TieBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
