/*
 * Unchecked exception with an optional message; callers need not declare or catch it.
 */
package com.brirotro.sdk.exception;

public class ParameterException extends RuntimeException {
    public ParameterException() {
    }

    public ParameterException(String message) {
        super(message);
    }
}
