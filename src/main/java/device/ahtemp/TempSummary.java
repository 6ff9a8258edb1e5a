/*
 * Holds a record count that starts at 0, is changed only through setCount, and is shown by
 * toString.
 */
package device.ahtemp;

import app.ble.RecordParser;

public class TempSummary extends RecordParser {
    private int count = 0;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "AHTempSummary{" +
                ", count=" + count +
                '}';
    }
}
