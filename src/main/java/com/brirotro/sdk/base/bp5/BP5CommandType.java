/*
 * Names three BP5S command codes; any other code, for example 5001, becomes "BP5_TYPE_5001".
 */
package com.brirotro.sdk.base.bp5;

/**
 * Names of the BP5S command type codes.
 */
public class BP5CommandType {

    public static String getTypeName(int type) {
        switch (type) {
            case 5003: return "BP5_READ_DEVICE_INFO";
            case 5006: return "BP5_READ_BATTERY";
            case 5010: return "BP5_READ_HISTORY";
            default: return "BP5_TYPE_" + type;
        }
    }
}
