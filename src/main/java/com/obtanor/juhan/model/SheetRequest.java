/*
 * Extends BaseSheet with paging, a push message and a receivers map. One JSON object can then
 * carry the inherited sheet properties, "pindex" and "psize", a nested PushMessage under
 * "pushmsg", and a map from long keys to strings under "receivers".
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.obtanor.juhan.model.bean.BaseSheet;

import java.io.Serializable;
import java.util.Map;

public class SheetRequest extends BaseSheet implements Serializable {

    @JSONField(name = "pushmsg")
    private PushMessage message;
    /**
     * Both paging ints default to 0 and nothing in this class checks them, so a payload without
     * "psize" carries a page size of 0.
     */
    @JSONField(name = "pindex")
    private int pageIndex;
    @JSONField(name = "psize")
    private int pageSize;
    @JSONField(name = "receivers")
    private Map<Long, String> receivers;

    public PushMessage getMessage() {
        return message;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public Map<Long, String> getReceivers() {
        return receivers;
    }

    public void setMessage(PushMessage message) {
        this.message = message;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setReceivers(Map<Long, String> receivers) {
        this.receivers = receivers;
    }

}
