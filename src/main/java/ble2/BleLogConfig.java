/*
 * Holds one public, mutable static string shared as the connection log tag.
 */
package ble2;

public class BleLogConfig {
    public static String connectLogTag = "BASE_CONNECT_LOG";
}
