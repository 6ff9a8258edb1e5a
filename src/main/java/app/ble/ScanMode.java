/*
 * Four plain constants with no codes; UNKNOWN is declared last.
 */
package app.ble;

public enum ScanMode {

    ALL,

    NORMAL,

    PAIR,

    UNKNOWN,
    ;

}
