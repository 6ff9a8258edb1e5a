/*
 * Enumerates supported device models, tagging each with the DeviceDiscovery.TransportType over
 * which it is reached: BLE, BT, USB, WIFI, OTHER or BLE_IF_SUPPORT, with MIX reserved for NULL.
 */
package app.discovery;

public enum DeviceModel2 {
    /**
     * NULL is the only constant carrying MIX.
     */
    NULL(DeviceDiscovery.TransportType.MIX),

    AM3(DeviceDiscovery.TransportType.BLE),
    AM3S(DeviceDiscovery.TransportType.BLE),
    AM4(DeviceDiscovery.TransportType.BLE),
    /**
     * AM5 and AM6 are the only OTHER entries; DeviceFacade connects with the model string AM6.
     */
    AM5(DeviceDiscovery.TransportType.OTHER),
    AM6(DeviceDiscovery.TransportType.OTHER),

    HS2(DeviceDiscovery.TransportType.BLE),
    HS2S(DeviceDiscovery.TransportType.BLE),
    HS2SPRO(DeviceDiscovery.TransportType.BLE),
    HS3(DeviceDiscovery.TransportType.BT),
    HS4(DeviceDiscovery.TransportType.BLE),
    /**
     * HS4S and BP7S are the only BLE_IF_SUPPORT entries.
     */
    HS4S(DeviceDiscovery.TransportType.BLE_IF_SUPPORT),
    /**
     * HS5 appears twice, once per transport, as HS5_WIFI and HS5_BT.
     */
    HS5_WIFI(DeviceDiscovery.TransportType.WIFI),
    HS5_BT(DeviceDiscovery.TransportType.BT),

    /**
     * BP3M and ECG3USB are the only USB entries.
     */
    BP3M(DeviceDiscovery.TransportType.USB),
    BP3L(DeviceDiscovery.TransportType.BLE),
    BP5(DeviceDiscovery.TransportType.BT),
    BP5S(DeviceDiscovery.TransportType.BLE),
    BP7(DeviceDiscovery.TransportType.BT),
    BP7S(DeviceDiscovery.TransportType.BLE_IF_SUPPORT),
    BP550BT(DeviceDiscovery.TransportType.BLE),
    ABPM(DeviceDiscovery.TransportType.BLE),

    BG1S(DeviceDiscovery.TransportType.BLE),
    BG1A(DeviceDiscovery.TransportType.BLE),
    BG5(DeviceDiscovery.TransportType.BT),
    BG5S(DeviceDiscovery.TransportType.BLE),

    PO1(DeviceDiscovery.TransportType.BLE),
    PO3(DeviceDiscovery.TransportType.BLE),
    ECG3(DeviceDiscovery.TransportType.BLE),
    ECG3USB(DeviceDiscovery.TransportType.USB),
    FDIR_V3(DeviceDiscovery.TransportType.BLE),
    KD926(DeviceDiscovery.TransportType.BLE),
    KD723(DeviceDiscovery.TransportType.BLE),
    TS28B(DeviceDiscovery.TransportType.BLE),
    NT13B(DeviceDiscovery.TransportType.BLE),
    PT3SBT(DeviceDiscovery.TransportType.BLE),
    CBP(DeviceDiscovery.TransportType.BLE),
    CBG(DeviceDiscovery.TransportType.BLE),
    CPO(DeviceDiscovery.TransportType.BLE),
    CHS(DeviceDiscovery.TransportType.BLE),
    CBS(DeviceDiscovery.TransportType.BLE),;

    /**
     * Package-private and not final, so code in app.discovery can read or reassign it; there is no
     * getter.
     */
    DeviceDiscovery.TransportType connectionType;

    DeviceModel2(DeviceDiscovery.TransportType type) {
        this.connectionType = type;
    }
}
