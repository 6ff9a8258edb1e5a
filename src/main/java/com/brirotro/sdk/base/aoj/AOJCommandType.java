/*
 * Turns an AOJ command code into a readable name. Codes 5001 to 5006 belong to the thermometer,
 * 5007 and 5008 to the oximeter, and 5009 to 5016 to the blood-pressure monitor. Any other code
 * gets a generic name, for example 5020 gives "AOJ_TYPE_5020".
 */
package com.brirotro.sdk.base.aoj;

/**
 * Names of the AOJ command type codes.
 */
public class AOJCommandType {

    public static String getTypeName(int type) {
        switch (type) {
            case 5001: return "AOJ_TEMP_READ_HISTORY";
            case 5002: return "AOJ_TEMP_DELETE_ALL";
            case 5003: return "AOJ_TEMP_QUERY_DEVICE_INFO";
            case 5004: return "AOJ_TEMP_SET_MEASURE_MODE";
            case 5005: return "AOJ_TEMP_SYNC_TIME";
            case 5006: return "AOJ_TEMP_START_MEASURING";
            case 5007: return "AOJ_O2_READ_ALARM";
            case 5008: return "AOJ_O2_SET_ALARM";
            case 5009: return "AOJ_BP_START_MEASURE";
            case 5010: return "AOJ_BP_STOP_MEASURE";
            case 5011: return "AOJ_BP_READ_HISTORY";
            case 5012: return "AOJ_BP_DELETE_HISTORY";
            case 5013: return "AOJ_BP_SWITCH_USER";
            case 5014: return "AOJ_BP_QUERY_STATUS";
            case 5015: return "AOJ_BP_SYNC_TIME";
            case 5016: return "AOJ_BP_READ_DEVICE_INFO";
            default: return "AOJ_TYPE_" + type;
        }
    }
}
