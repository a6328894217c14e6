package com.obtanor.juhan.paper;

import java.io.Serializable;

/**
 * Detail of one paper as returned by "biz.paper.detail". status 0 means the paper was deleted.
 */
public class PaperDetail implements Serializable {

    private String code;

    private int status;

    private String xml;

    public String getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getXml() {
        return xml;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
}
