/*
 * Tracks one active Bluetooth thermometer connection in static volatile fields and posts every
 * change to EventBus. The static checks decide whether BLE can be used. From API 31 this needs the
 * feature, an enabled adapter and Bluetooth permission; below that it needs location enabled and
 * location permission instead. connectDevice saves the device, resets alert timing, installs a
 * fresh charger record and sets Connected, and disconnect and clearConnection undo this in the
 * same order. handleTemperature drops invalid readings, rate-limits threshold notifications by the
 * profile's alert interval, hands the reading to DataRepository and then calls the onTemperature
 * hook.
 */
package app.ble2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brirotro.zalnolia.model.ChargerInfoModel;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.vdireader.VDICommonBleReader;
import com.brirotro.vdireader.VDIType;
import com.brirotro.vdireaderimpl.VDIBleThermometerL;

import app.api.DataRepository;
import app.event.ConnectErrorEvent;
import app.event.RemoteConnectionEvent;
import app.json.JsonConverter;
import pub.devrel.easypermissions.EasyPermissions;
import app.receiver.LocationProviderReceiver;
import app.ui.NotificationHelper;
import app.ui.Permissions;

import util.temperature.TemperatureUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BleDeviceManager2 {

    /**
     * Shared by all instances; written and posted through setChargerInfo, reset to a new object on
     * connect and to null on clear.
     */
    public static volatile ChargerInfoModel currentCharger;

    public static volatile Device currentDevice;

    /**
     * Only setConnectionState should change it, so that every change is also posted.
     */
    public static volatile ConnectionState connectionState = ConnectionState.UnConnected;

    /**
     * Set by startMonitoring and stopMonitoring, each of which also posts a RemoteConnectionEvent
     * with the same value.
     */
    public static volatile boolean monitoring = false;

    public static volatile int retryCount;

    /**
     * notifyDeviceChanged skips the callback while this is null.
     */
    protected DeviceChangeListener listener;

    /**
     * Replaced in the constructor, which configures its lost threshold and pairing RSSI; every BLE
     * call in this class goes through it.
     */
    protected VDICommonBleReader bleReader = null;
    protected JsonConverter serializer = new JsonConverter();
    protected Context context;
    /**
     * Record time that opened the current alert window; null lets the next eligible reading start
     * a window at once, and connect and clear both reset it.
     */
    public Long lastAlertTime;

    /**
     * Splits on API 31 (S), where Bluetooth permissions replace the location requirements.
     */
    public static Boolean canUseBle(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return canUseBleApi31(context);
        } else {
            // All four checks must pass, and evaluation stops at the first one that is false.
            return hasBleFeature(context) && isBluetoothEnabled(context) && isLocationEnabled(context) && hasLocationPermission(context);
        }
    }

    public static Boolean canUseBleApi31(Context context) {
        return hasBleFeature(context) && isBluetoothEnabled(context) && hasBluetoothPermission(context);
    }

    public static boolean hasLocationPermission(Context context) {
        return EasyPermissions.hasPermissions(context, Permissions.locationPermissions);
    }

    public static boolean hasBluetoothPermission(Context context) {
        return EasyPermissions.hasPermissions(context, Permissions.bluetoothPermissions);
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager or adapter yields false instead of an exception, so devices without
        // Bluetooth simply report it as disabled.
        if (bluetoothManager == null) {
            return false;
        }
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean hasBleFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isLocationEnabled(Context context) {
        // Below API 23 no location check is made, so this reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return false;
            }
            boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Either provider is enough; any exception from the location service is reported as
            // disabled.
            return gpsProvider || networkProvider;
        } catch (Exception e) {
            return false;
        }
    }

    public BleDeviceManager2(Context context) {
        this.context = context;
        IntentFilter gpsIntentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // The provider-change receiver is registered only from API 23, matching the level from
        // which isLocationEnabled actually checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.registerReceiver(new LocationProviderReceiver(), gpsIntentFilter);
        }
        // bleReader is still null when the constructor runs, so this block always builds and
        // configures a new reader.
        if (bleReader == null) {
            bleReader = new VDIBleThermometerL(context);
            bleReader.setLostThreshold(0);
            bleReader.setPairingRssi(-80);
        }
    }

    public boolean checkBleStatus(Context context) {
        // Any status other than RESULT_OK counts as not ready.
        if (bleReader.checkBle() == VDIType.CHECKBLE_STATUS_TYPE.RESULT_OK) {
            return true;
        }
        return false;
    }

    public void setChargerInfo(ChargerInfoModel charger) {
        this.currentCharger = charger;
        // postChargerInfo skips null, so clearing the charger posts nothing.
        postChargerInfo(currentCharger);
    }

    public void setConnectionState(ConnectionState state) {
        connectionState = state;
        postConnectionState(connectionState);
    }

    public void setCurrentDevice(Device device) {
        this.currentDevice = device;
        postDevice(currentDevice);
    }

    /**
     * Stops temperature updates, removes the device from the reader by its id, then clears with
     * byUser true, which also deletes the saved "lastDevice" entry.
     */
    public void disconnect() {
        bleReader.stopTemperatureUpdate();
        if (currentDevice != null) {
            bleReader.removePDList(currentDevice.getDeviceId());
        }
        clearConnection(currentDevice, Boolean.TRUE);
    }

    public void postChargerInfo(ChargerInfoModel charger) {
        if (charger != null) {
            // EventBus routes by the object's class, so subscribers to ChargerInfoModel receive
            // this.
            EventBus.getDefault().post((charger));

        }
    }


    public void onConnectError(Device device, int errorCode) {
        Log.d("log_data_patch", "onConnecteError "+errorCode);
        // The state change is posted before ConnectErrorEvent, so subscribers see UnConnected
        // first and then the error code.
        this.setConnectionState(ConnectionState.UnConnected);
        EventBus.getDefault().post(new ConnectErrorEvent(errorCode));
    }


    /**
     * Device JSON is kept under "lastDevice" until a user-initiated clear. The device and an empty
     * charger are posted before Connected, so code reacting to Connected finds both already set.
     */
    public void connectDevice(Device device) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("lastDevice", serializer.toJson(device))
                .apply();

        lastAlertTime = null;

        this.setCurrentDevice(device);
        currentCharger = new ChargerInfoModel();
        setChargerInfo(currentCharger);

        this.setConnectionState(ConnectionState.Connected);
    }

    public void onConnecting(Device device) {
        this.setConnectionState(ConnectionState.Connecting);
    }

    public void postConnectionState(ConnectionState state) {
        // Posted even when the state has not changed.
        EventBus.getDefault().post(state);
    }

    public void postDevice(Device device) {
        if (device != null) {
            EventBus.getDefault().post(device);
        }
    }

    /**
     * byUser false keeps the saved "lastDevice". Both paths null the device and charger, but
     * postDevice and postChargerInfo skip null, so the only event posted is UnConnected; all
     * notifications are then cancelled.
     */
    public void clearConnection(Device device, Boolean byUser) {
        if (byUser) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .remove("lastDevice")
                    .apply();
        }
        lastAlertTime = null;

        this.setCurrentDevice(null);
        currentCharger = null;
        setChargerInfo(currentCharger);
        this.setConnectionState(ConnectionState.UnConnected);

        NotificationHelper.getInstance(context).cancelAll();
    }

    public void notifyDeviceChanged(Device device) {
        if (listener != null) {
            listener.onDeviceChanged(device);
        }
    }


    public void onTemperature(Temperature temperature) {
        // Hook for subclasses.
    }

    public void startMonitoring() {
        monitoring = true;
        EventBus.getDefault().post(new RemoteConnectionEvent(true));
    }

    public void stopMonitoring() {
        monitoring = false;
        EventBus.getDefault().post(new RemoteConnectionEvent(false));
    }

    /**
     * A non-null profile is required, since it is read whenever the status is NORMAL. Invalid
     * readings return before storage or the hook.
     */
    public void handleTemperature(Profile profile, Temperature temperature) {
        float temp = temperature.getProcessed();

        if (TemperatureUtils.isInvalidTemperature(temp)) {
            return;
        }
        long time = temperature.getRecordTime();

        if (temperature.getTemperatureStatus() == VDIType.TEMPERATURE_STATUS.NORMAL && profile.getWarnEnable()) {

            // lastAlertTime moves forward even when the reading is in range, so any passing
            // reading opens a new window. Example with interval 60000 and lastAlertTime 1000: a
            // reading at 50000 is skipped (49000 is not above 60000); one at 62000 passes and sets
            // lastAlertTime to 62000.
            if (lastAlertTime == null || time - lastAlertTime > profile.getAlertInterval()) {
                lastAlertTime = time;
                // Both bounds are inclusive, and a null bound disables that side.
                if ((profile.getAlertThresholdMin() != null && temp <= profile.getAlertThresholdMin()) || (profile.getAlertThresholdMax() != null && temp >= profile.getAlertThresholdMax())) {
                    NotificationHelper.getInstance(context).showTemperature( profile.getProfileName(), profile.getTemperatureShowType(), temp);
                }
            }

        }
        // Readings go to uploadTemperature while a device is set and to saveTemperature otherwise.
        if (currentDevice != null) {
            DataRepository.getInstance(context).uploadTemperature(null, temperature, null);
        } else {
            DataRepository.getInstance(context).saveTemperature(null, temperature, null);
        }

        // Runs for every valid reading, whether or not an alert fired.
        onTemperature(temperature);
    }
}
