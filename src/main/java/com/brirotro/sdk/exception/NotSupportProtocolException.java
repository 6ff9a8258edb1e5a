package com.brirotro.sdk.exception;

/** A data frame whose header byte names no frame protocol the parser knows. */
public class NotSupportProtocolException extends Exception {

    public NotSupportProtocolException(String message) {
        super(message);
    }
}
