/*
 * Pairs each SDK result code with an English message. Codes 0–21 describe failed blood-pressure
 * measurements, and 30–36 describe communication and device-state problems. 400 and 402 cover bad
 * input and invalid operations, and the others cover SDK-side conditions such as INIT_ERROR
 * (10001), which BP5SManager reports when the key does not load. valueOf(int) maps a raw code back
 * to its constant, with UNKNOWN (100000) as the fallback.
 */
package com.brirotro.sdk.device.bp5s;

public enum ResultEnum {
    INIT_ERROR(10001, "init pem file error, authentication not pass"),
    BPError0(0, "Unable to take measurements due to arm/wrist movements"),
    BPError1(1, "Failed to detect systolic pressure"),
    BPError2(2, "Failed to detect diastolic pressure"),
    BPError3(3, "Pneumatic system blocked or cuff is too tight during inflation"),
    BPError4(4, "Pneumatic system leakage or cuff is too loose during inflation"),
    BPError5(5, "Cuff pressure reached over 300mmHg"),
    BPError6(6, "Cuff pressure reached over 15 mmHg for more than 160 seconds"),
    BPError7(7, "bluetooth read or write error"),
    BPError8(8, "three backup data error"),
    BPError9(9, "Data retrieving error"),
    BPError10(10, "Data retrieving error"),
    BPError11(11, "Communication CRC Error"),
    BPError12(12, "Communication Connection Error"),
    BPError13(13, "Low Battery"),
    BPError14(14, "Device bluetooth set failed"),
    /**
     * 收缩压 or 舒张压, 超出范围值
     */
    BPError15(15, "Systolic exceeds 260mmHg or diastolic exceeds 199mmHg"),
    BPError16(16, "Systolic below 60mmHg or diastolic below 40mmHg"),
    BPError17(17, "Arm/wrist movement beyond range"),
    /**
     * HR超出范围值
     */
    BPError18(18, "Heart rate in measure result exceeds min limit"),
    /**
     * PP(Average BP)超出范围值
     */
    BPError19(19, "PP(Average BP) exceeds limit"),
    BPError20(20, "User stop measure(for ABPM history measurement only)"),
    /**
     * Has the same message as BPError20 but code 21, so valueOf(21) returns this constant and not
     * BPError20.
     */
    BPErrorUserStopMeasure(21, "User stop measure(for ABPM history measurement only)"),
    BPNormalError(30, "device error, error message displayed automatically"),
    BPOverTimeError(31, "Abnormal communication"),
    BPNoRespondError(32, "Device is measuring, can't respond directive"),
    BPBeyondRangeError(33, "device is out of communication range"),
    BPDidDisconnect(34, "device is disconnected"),
    BPAskToStopMeasure(35, "measurement has been stopped"),
    BPDeviceBusy(36, "device is busy doing other things"),
    BPInputParameterError(400, "error input parameter"),
    BPInvalidOperation(402, "Invalid operation"),
    /**
     * 状态不匹配
     */
    INVALID_STATE(101, "Invalid state"),
    DATA_JSON_ERROR(10002, "parser error"),
    /**
     * 有相同的命令在执行
     */
    OTHER_COMMAND_IS_PROCESSING(10003, "other command is processing..."),
    /**
     * CMD超时异常
     */
    action_timeout(10004, "command time out!"),
    /**
     * 没有目标设备实例（手机和BP5没有连接）
     */
    BP5_SDK_NOT_Initialize(10005, "BP device is not connected, there is no target BP5 instance"),
    /**
     * 没有目标设备实例（iHealth设备没有连接）
     */
    iHealth_SDK_NOT_Initialize(10006, "iHealth device is not connected, there is no target iHealth instance"),
    /**
     * 缺少用户参数
     */
    iHealth_SDK_MISSING_USER_PARAMETER(10007, "Missing user parameter"),
    /**
     * 缺少单位参数
     */
    iHealth_SDK_MISSING_UNIT_PARAMETER(10008, "Missing unit parameter"),

    //AOJ
    AOJ_CONNECT_FAILURE(1001, "aoj connect failure"),

    /**
     * 未知错误
     */
    UNKNOWN(100000, "unknown error");

    /**
     * Set only by the constructor in this code; BP5SManager reads both fields directly when it
     * reports INIT_ERROR.
     */
    public int code;
    public String msg;

    /**
     * Scans values() in declaration order and returns the first constant whose code equals
     * error_code. For example, valueOf(34) gives BPDidDisconnect, and valueOf(50), which no
     * constant has, gives UNKNOWN. It overloads the standard enum valueOf(String) by parameter
     * type.
     */
    public static ResultEnum valueOf(int error_code) {
        for (ResultEnum item : values()) {
            if (item.code == error_code) {
                return item;
            }
        }
        return UNKNOWN;
    }

    ResultEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
