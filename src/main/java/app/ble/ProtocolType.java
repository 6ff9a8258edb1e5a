/*
 * Three plain constants with no fields; DeviceProtocol stores one of them.
 */
package app.ble;

public enum ProtocolType {
    Unknown,
    /**
     * 标准协议
     */
    Standard,

    /**
     * 自定义协议
     */
    AOJ,
    ;
}
