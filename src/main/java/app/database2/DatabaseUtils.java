/*
 * ignore accepts a table name and a key and does nothing.
 */
package app.database2;

public final class DatabaseUtils {
    public static void ignore(String tableName, String key) {
        // No-op.
    }
}
