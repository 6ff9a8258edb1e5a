package app.ble.util;

/**
 * What a connection needs to know about an AOJ device: how often it may be reconnected, its
 * address, its type and its raw manufacturer data.
 */
public abstract class ProtocolBase {

    protected abstract int getConnectInterval();

    protected abstract String getMacAddressUpper();

    protected abstract int resolveDeviceType();

    protected abstract String getRawManufactureData();
}
