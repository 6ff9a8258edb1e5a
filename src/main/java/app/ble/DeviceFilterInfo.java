/*
 * Pairs a broadcast name with a MatchWay rule. Both getters lock on the instance, while toString
 * reads the fields without locking.
 */
package app.ble;

public class DeviceFilterInfo {
    private String broadcastName;

    private MatchWay matchWay;

    public synchronized String getBroadcastName() {
        return broadcastName;
    }

    public synchronized MatchWay getMatchWay() {
        return matchWay;
    }

    @Override
    public String toString() {
        return "DeviceFiterInfo [broadcastName=" + broadcastName + ", matchWay=" + matchWay + "]";
    }

}
