/*
 * Turns an O2 command code into a name for display. The file-read codes 3, 4 and 5 are named
 * through the O2Commands constants.
 */
package com.brirotro.sdk.command.checkmeo2.base;

/**
 * Names of the O2 command codes.
 */
public class CommandType {

    public static String getTypeName(int type) {
        switch (type) {
            case O2Commands.START_READ:
                return "O2_START_READ_FILE";
            case O2Commands.READ:
                return "O2_READ_FILE";
            case O2Commands.END_READ:
                return "O2_END_READ_FILE";
            // Codes 22, 24 and 27 carry other names in CommandAllType.
            case 20:
                return "O2_GET_DEVICE_INFO";
            case 22:
                return "O2_SET_PARAMETER";
            case 23:
                return "O2_GET_REAL_TIME_DATA";
            case 24:
                return "O2_FACTORY_RESET";
            case 27:
                return "O2_GET_REAL_TIME_WAVEFORM";
            case 127:
                return "O2_GET_HISTORY_DATA";
            default:
                // Any other code keeps its number, e.g. 6 gives "O2_TYPE_6".
                return "O2_TYPE_" + type;
        }
    }
}
