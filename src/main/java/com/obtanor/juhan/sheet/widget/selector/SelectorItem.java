/*
 * A Serializable option with an id, a title and a selection flag; the selector classes match items
 * by title and flip the flag in place.
 */
package com.obtanor.juhan.sheet.widget.selector;

import java.io.Serializable;

public class SelectorItem implements Serializable {

    private long id;
    private String title;
    /**
     * Changed directly by tap listeners and restoreSelection, so every list holding this item sees
     * the change.
     */
    private boolean isSelect;

    public SelectorItem() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SelectorItem(String title, boolean isSelect) {
        this.title = title;
        this.isSelect = isSelect;
    }

    public SelectorItem(long id, String title, boolean isSelect) {
        this.id = id;
        this.title = title;
        this.isSelect = isSelect;
    }

}
