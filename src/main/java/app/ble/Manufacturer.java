/*
 * Four plain constants with no fields or methods; UNKNOWN is the fallback.
 */
package app.ble;

public enum Manufacturer {
    UNKNOWN,
    SAMSUNG,
    OPPO,
    MEIZU,
}
