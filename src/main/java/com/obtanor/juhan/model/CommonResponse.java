/*
 * Adds a single int count named affected to BaseResponse; it stays 0 until set.
 */
package com.obtanor.juhan.model;

import java.io.Serializable;

public class CommonResponse extends BaseResponse implements Serializable {

    private int affected;

    public int getAffected() {
        return affected;
    }

    public void setAffected(int affected) {
        this.affected = affected;
    }

}
