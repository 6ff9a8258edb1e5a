/*
 * Mutable holder linking a service UUID to the ProtocolType and DeviceType used for a device. All
 * three fields start null until their setters run, and toString prints them in that order.
 */
package app.ble;

import java.util.UUID;

/**
 * 设备的协议定义
 */
public class DeviceProtocol {


    /**
     * 设备服务的UUID
     */
    private UUID serviceUuid;

    /**
     * 设备的协议
     */
    private ProtocolType protocolType;

    /**
     * Unlike DeviceType.fromCode, nothing here falls back to Unknown, so callers must handle null.
     */
    private DeviceType deviceType;

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    public void setServiceUuid(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    @Override
    public String toString() {
        return "IDeviceProtocol{" +
                "service=" + serviceUuid +
                ", protocol=" + protocolType +
                ", deviceType=" + deviceType +
                '}';
    }
}
