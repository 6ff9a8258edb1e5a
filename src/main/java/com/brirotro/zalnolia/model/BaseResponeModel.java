package com.brirotro.zalnolia.model;

/**
 * Reply format of the v2 cloud API: code, message and the payload in data.
 */
public class BaseResponeModel<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
