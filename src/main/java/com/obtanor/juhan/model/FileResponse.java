/*
 * Adds the file id, read from the JSON key fid, to the common reply fields, so one parsed element
 * carries both its status and its id.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Reply for one uploaded file; an upload of several files answers with a list of these.
 */
public class FileResponse extends BaseResponse implements Serializable {

    @JSONField(name = "fid")
    private String fileId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

}
