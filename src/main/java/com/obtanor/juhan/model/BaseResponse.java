/*
 * Base for reply classes that add their own fields, such as FileResponse. fastjson fills it from a
 * reply object, mapping the JSON key msg to message and the other keys by field name.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Common part of every server reply: {flag, code, msg, error, result}. code is the text "200" on
 * success. result stays the parsed JSON value (object, array, string or number), so callers
 * convert it with toString() or JSON.toJSONString().
 */
public class BaseResponse implements Serializable {

    private boolean flag;
    /**
     * Compare code with equals; a reply without the key leaves it null, and a null code never
     * equals "200".
     */
    private String code;
    @JSONField(name = "msg")
    private String message;
    private String error;
    /**
     * Typed Object so one class fits every call; its runtime type follows the JSON value that
     * fastjson parsed, and it is null when the reply has no result.
     */
    private Object result;

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public Object getResult() {
        return result;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(Object result) {
        this.result = result;
    }

}
