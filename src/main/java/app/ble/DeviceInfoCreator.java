/*
 * Parcelable factory behind BleDeviceInfo.CREATOR. createFromParcel hands the parcel to the
 * protected reading constructor, and newArray returns an array of nulls.
 */
package app.ble;

import android.os.Parcel;
import android.os.Parcelable;

final class DeviceInfoCreator implements Parcelable.Creator<BleDeviceInfo> {
    @Override
    public BleDeviceInfo createFromParcel(Parcel parcel) {
        return new BleDeviceInfo(parcel);
    }

    @Override
    public BleDeviceInfo[] newArray(int i) {
        return new BleDeviceInfo[i];
    }
}
