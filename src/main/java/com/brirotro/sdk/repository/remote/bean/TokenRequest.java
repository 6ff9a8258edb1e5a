package com.brirotro.sdk.repository.remote.bean;

/**
 * The body of POST auth: the app's id and key.
 */
public class TokenRequest {
    public String id;
    public String key;
}
