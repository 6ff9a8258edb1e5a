/*
 * Connection setting holding one delay in milliseconds, built on ConfigBase.
 */
package app.ble;

public class ConnectionConfig extends ConfigBase {


    public ConnectionConfig(long delayTime) {
        // The field initializer runs before this body, so -1 leaves the 5000 ms default while 0 is
        // accepted as a zero delay.
        if (delayTime >= 0) {
            this.delayTime = delayTime;
        }
    }

    private long delayTime = 5 * 1000L;


    public long getDelayTime() {
        return this.delayTime;
    }

    @Override
    public String toString() {
        return "LSConnectionConfig{" +
                "delayTime=" + delayTime +
                '}';
    }
}
