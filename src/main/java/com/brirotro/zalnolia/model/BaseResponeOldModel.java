package com.brirotro.zalnolia.model;

import java.io.Serializable;

/**
 * Old reply format of the cloud API: the model's own fields plus code and message in one object.
 * The default code is 200, so a reply body without a code counts as success.
 */
public class BaseResponeOldModel implements Serializable {
    private int code = 200;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
