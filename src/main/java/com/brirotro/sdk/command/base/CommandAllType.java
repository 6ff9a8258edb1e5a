/*
 * Turns numeric command type codes into readable names through one static table, filled once when
 * the class is loaded. A lookup never returns null, because an unknown code gets a generated name.
 */
package com.brirotro.sdk.command.base;

import android.util.SparseArray;

/**
 * Names of the command type codes, for logs and events.
 */
public class CommandAllType {

    /**
     * SparseArray keys on plain int, so lookups box nothing. Codes under 1000 are the O2 commands;
     * the 1000s and 2000s hold the rest.
     */
    private static final SparseArray<String> NAMES = new SparseArray<>();

    static {
        // The O2 codes appear in CommandType as well, where 22, 24 and 27 carry other names.
        NAMES.put(20, "O2_GET_DEVICE_INFO");
        NAMES.put(22, "O2_SET_TIME_PARAMETER");
        NAMES.put(23, "O2_GET_REAL_TIME_DATA");
        NAMES.put(24, "O2_REBOOT");
        NAMES.put(27, "O2_GET_FILE_INFO");
        NAMES.put(127, "O2_GET_HISTORY_DATA");
        NAMES.put(1001, "CHECK_PATCH_FLASH_STATUS");
        NAMES.put(1005, "SELF_TEST");
        NAMES.put(1006, "SET_PATCH_CLOCK");
        NAMES.put(1007, "ENTER_OTA");
        NAMES.put(1009, "START_SAMPLING");
        NAMES.put(1015, "READ_SN");
        NAMES.put(1016, "READ_PATCH_VERSION");
        NAMES.put(1017, "CHECK_PATCH_STATUS");
        NAMES.put(1018, "READ_DEVICE_INFO");
        NAMES.put(1021, "READ_USER_CHANNEL_NUMBER");
        NAMES.put(1023, "READ_ACC_CHIP_TEMPERATURE_CALIBRATION");
        NAMES.put(1024, "SWITCH_FLASH_CHANNEL");
        NAMES.put(1025, "SWITCH_RTS_CHANNEL");
        NAMES.put(1026, "CLEAR_STEP_COUNT");
        NAMES.put(2001, "SEND_DATA_ACK");
        NAMES.put(2002, "HEART_BEAT");
        NAMES.put(2003, "CLOSE_BASELINE");
        NAMES.put(2008, "SWITCH_MODE");
        NAMES.put(2009, "RTS_DATA_SAVE_TO_FLASH_ON");
        NAMES.put(2010, "RTS_DATA_SAVE_TO_FLASH_OFF");
        NAMES.put(2017, "ABPM_DATA_TYPE_CONTROL");
        NAMES.put(2030, "READ_HARDWARE_MODEL_INFORMATION");
        NAMES.put(2034, "READ_PATCH_TIME_ZONE");
        NAMES.put(2035, "WRITE_PATCH_TIME_ZONE");
    }

    public static String getTypeName(int type) {
        String name = NAMES.get(type);
        // For example, 1017 yields "CHECK_PATCH_STATUS", while 9999 yields "TYPE_9999".
        return name != null ? name : "TYPE_" + type;
    }
}
