/*
 * Base for device descriptions holding a protocol version, broadcast name and address. It exposes
 * the address transformed by AddressUtil.derive with that version, and leaves toString to
 * subclasses.
 */
package app.ble;

import app.util.AddressUtil;

public abstract class AbstractDeviceInfo implements DeviceInfo {

    protected int protocolVersion;

    protected String broadcastName;

    protected String address;

    public String getName() {
        return broadcastName;
    }

    public String getDerivedAddress() {
        // Null or empty addresses yield null, so derive only ever sees a non-empty address.
        return this.address != null && this.address.length() > 0 ?
               AddressUtil.derive(protocolVersion, this.address) : null;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public abstract String toString();

}
