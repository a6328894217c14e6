/*
 * Holds two display switches read from the list_mode and delete_mode JSON keys. Both default to
 * false when a key is missing, so an empty object turns list mode and the delete action off.
 */
package com.obtanor.juhan.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BaseView implements Serializable {

    //显示是否上下滚动的列表模式
    @JSONField(name = "list_mode")
    private boolean listViewMode;

    //是否显示“删除”操作
    @JSONField(name = "delete_mode")
    private boolean deleteMode;

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public boolean isListViewMode() {
        return listViewMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setListViewMode(boolean listViewMode) {
        this.listViewMode = listViewMode;
    }
}
