/*
 * Statement abstraction: bind parameters by position (1-based in SQLite), clear, run an insert and
 * close.
 */
package app.db;

public interface DbStatement {

    void bindString(int index, String value);


    void bindDouble(int index, double value);


    void bindLong(int index, long value);


    void clearBindings();


    void close();


    long executeInsert();


    Object getHandle();
}
