package com.brirotro.vdireader;

import java.util.ArrayList;

/**
 * A BLE thermometer reader. Patches are found by discovery, put on the PD (paired device) list by
 * id (and password for encrypted patches) and then read while temperature update runs.
 */
public interface VDICommonBleReader {

    boolean addPDList(String deviceId);

    boolean addPDList(String deviceId, String key);

    boolean removePDList(String deviceId);

    void purgePDList();

    ArrayList<String> iteratePDList();

    int getPDListLength();

    VDIType.CHECKBLE_STATUS_TYPE checkBle();

    void startDeviceDiscovery();

    void stopDeviceDiscovery();

    void startTemperatureUpdate();

    void stopTemperatureUpdate();

    void suspend();

    void resume();

    void destroy();

    void setListener(VDICommonBleListener listener);

    int getLostThreshold();

    void setLostThreshold(int lostThreshold);

    int getPairingRssi();

    void setPairingRssi(int pairRssi);
}
