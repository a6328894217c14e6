/*
 * Holds a date/time pattern, a hint text and an integer type together as one serializable value
 * with getters and setters.
 */
package com.obtanor.juhan.sheet.widget.datetime;

import java.io.Serializable;

public class DateTimeInfo implements Serializable {
    /**
     * createInfo in DateTimeInfoHelper always sets this to 5, whatever format code it receives.
     */
    private int type;
    private String format;//时间格式
    private String hint;

    public DateTimeInfo() {
    }

    public String getFormat() {
        return format;
    }

    public String getHint() {
        return hint;
    }

    public int getType() {
        return type;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DateTimeInfo(int type, String format, String hint) {
        this.type = type;
        this.format = format;
        this.hint = hint;
    }
}
