package com.obtanor.juhan.paper;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Body of the paper requests (template, create, save, archive, detail, list): the BasePaper keys
 * plus the list's page index.
 */
public class PaperRequest extends BasePaper implements Serializable {

    @JSONField(name = "pindex")
    private int pageIndex;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
