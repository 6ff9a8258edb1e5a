package com.brirotro.sdk.command.checkmeo2;

/**
 * Messages of the error codes an O2 device answers with (CMD 1).
 */
public class ErrorCode {

    public static String getMessage(int code) {
        switch (code) {
            case 1:
                return "command not supported";
            case 2:
                return "file not found";
            case 3:
                return "parameter error";
            case 4:
                return "device busy";
            default:
                return "device error " + code;
        }
    }
}
