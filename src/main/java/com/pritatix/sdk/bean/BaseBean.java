/*
 * Status and message shared by server replies and by results parsed into subclasses; callers
 * elsewhere treat status "1" as success.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 服务器应答和回调结果的公共字段
 */
public class BaseBean {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * JSON of the non-null fields
     */
    public String objToStr() {
        // Gson serializes the runtime subclass, so fields declared in a subclass are included.
        return new Gson().toJson(this);
    }
}
