/*
 * Defines the command type codes as int constants counting up from 10000 and maps a code back to
 * its constant's name by reflection.
 */
package com.brirotro.sdk.base.ihealth;

import java.lang.reflect.Field;

public class iHealthCommandType {
    private static final int base_common = 10000;
    public static final int unknow = base_common;
    public static final int read_scale_deviceInfo = base_common + 1;
    public static final int read_scale_battery = base_common + 2;
    public static final int read_scale_userInfo = base_common + 3;
    public static final int update_scale_userInfo = base_common + 4;
    public static final int delete_scale_user = base_common + 5;
    public static final int set_scale_weightUnit = base_common + 6;
    public static final int measure_scale_weight = base_common + 7;
    public static final int reset_scale_device = base_common + 8;
    public static final int read_scale_historyDataCount = base_common + 9;
    public static final int read_scale_historyData = base_common + 10;
    public static final int delete_scale_historyData = base_common + 11;

    public static String getTypeName(int type) {
        try {
            // getFields returns only public fields, so the private base_common is skipped and
            // 10000 resolves to "unknow". Each public code is distinct, so at most one field
            // matches: getTypeName(10007) returns "measure_scale_weight". Null is returned on no
            // match, or after printing the stack trace if reflection fails.
            Field[] fields = iHealthCommandType.class.getFields();
            for (Field field : fields) {
                Class<?> s = field.getType();
                if (s != int.class) {
                    continue;
                }
                // The fields are static, so getInt ignores the object argument and reads the class
                // value.
                int value = field.getInt(iHealthCommandType.class);
                if (type == value) {
                    return field.getName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
