/*
 * Reads two connection settings by key through the PrefsStore base under the store name
 * BLE_CONNECT_CONFIG: the bound device address, empty by default, and whether a device is bound,
 * false by default.
 */
package ble2;

import android.content.Context;

import common.AppContextProvider;
import common.PrefsStore;

public class BleConnectConfig extends PrefsStore {

    private static BleConnectConfig instance = null;

    /**
     * Created and initialised with the application context on the first call; later calls return
     * that same instance.
     */
    public static final BleConnectConfig getInstance() {
        if (instance == null) {
            instance = new BleConnectConfig();
            instance.init(AppContextProvider.getContext());
        }
        return instance;
    }

    public void init(Context context) {
        super.init(context, "BLE_CONNECT_CONFIG");
    }

    public String getBindDeviceAddress() {
        return getString("bind_device_address", "");
    }


    public boolean isBind() {
        return getBoolean("is_bind", false);
    }

    private BleConnectConfig() {
    }
}
