package app.mvp;

/**
 * The device-info screen: device ID, firmware version, charger version and charger battery.
 */
public interface DeviceInfoView extends DeviceView {

    void showChargerVersion(String version);

    void showChargerBattery(String battery);

    void showDeviceId(String deviceId);

    void showFirmwareVersion(String version);
}
