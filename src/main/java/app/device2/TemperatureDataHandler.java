/*
 * Receives BLE patch callbacks and turns each reading into two records: a VitalData upload and,
 * when a device and profile are present, a Temperature model tagged with the last stored location.
 * Live readings go to a TemperatureHandler built on a dedicated HandlerThread. Cached history
 * readings are checked against server-stored temperatures and saved only where a gap exists.
 * Missed readings are counted in the shared BleDeviceManager2.retryCount toward a device-lost
 * notice. Charger updates refresh the shared BleDeviceManager2.currentCharger, and discovered
 * patches become Device objects passed to DeviceConnector. lastUpdateTime is shared between saving
 * and the missed-reading throttle.
 */
package app.device2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.Uploader;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.vdireader.VDICommonBleListener;
import com.brirotro.vdireader.VDIType;

import app.api.DataRepository;
import app.ble2.BleDeviceManager2;
import app.ble2.TemperatureHandler;
import app.error.NetworkError;
import app.session.AccountSession;
import app.ui.NotificationHelper;
import app.ui.ReportManager;

import device.info.CacheTempData;
import device.info.ChargerInfo;
import device.info.DeviceInfo;
import device.info.TemperatureInfo;

import app.callback.ListCallback;

import util.TimeUtil;

import util.temperature.TemperatureUtils;

import java.util.List;

class TemperatureDataHandler implements VDICommonBleListener {

    private TemperatureHandler temperatureHandler;
    /**
     * Set when a reading is turned into a Temperature model and when a missed reading is counted;
     * onTemperatureMissed compares it against the clock.
     */
    private long lastUpdateTime;
    private Context context;

    public TemperatureDataHandler(Context context) {
        this.context = context;

        HandlerThread thread = new HandlerThread("TremperatureData");
        // The thread must be started before getLooper can hand out a looper for the handler.
        thread.start();
        temperatureHandler = new TemperatureHandler(context, thread.getLooper());
        // Starting from construction time means the first missed reading is counted only after ten
        // seconds have passed.
        lastUpdateTime = System.currentTimeMillis();
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                saveLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Runs only when fine or coarse location is granted, reads the network provider's last fix and
     * stores it in preferences, leaving the stored values unchanged when there is no fix.
     */
    private void requestLastKnownLocation() {
        LocationManager locationService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = locationService.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                saveLocation(location);
            }
        }
    }

    /**
     * Saves a cached history reading only when the server has no nearby reading for the same
     * profile. The cached timestamp is in seconds and is multiplied by 1000 before comparison. The
     * query window reaches six minutes either side.
     */
    private void resendHistoricalTemperatures(CacheTempData currentData, Profile profile) {

        long TimeDiff = 6 * 60 * 1000;
        DataRepository.getInstance(context).getTemperatures(null, profile, currentData.getTimestamp() * 1000L - TimeDiff, currentData.getTimestamp() * 1000L + TimeDiff, new ListCallback<Temperature>() {
            @Override
            public void onSuccess(List<Temperature> temperatureList) {
                // Fewer than two stored readings in the window is treated as a gap, so the cached
                // reading is saved.
                if (temperatureList == null || temperatureList.size() < 2) {
                    saveTemperature(currentData.getSerialNumber(), currentData.getDisplayTemperature(), -1, currentData.getPatchFirmware(), currentData.getPatchBattery(), currentData.getTemperatureStatus(), profile, currentData.getTimestamp());
                } else {
                    // The checks treat index 0 as the earliest and the last element as the latest
                    // record: a first record more than three minutes after, or a last record more
                    // than three minutes before, the cached reading means it falls outside the
                    // covered span.
                    if (temperatureList.get(0).getRecordTime() - currentData.getTimestamp() * 1000L > 3 * 60 * 1000) {
                        saveTemperature(currentData.getSerialNumber(), currentData.getDisplayTemperature(), -1, currentData.getPatchFirmware(), currentData.getPatchBattery(), currentData.getTemperatureStatus(), profile, currentData.getTimestamp());
                    } else if (currentData.getTimestamp() * 1000L - temperatureList.get(temperatureList.size() - 1).getRecordTime() > 3 * 60 * 1000) {
                        saveTemperature(currentData.getSerialNumber(), currentData.getDisplayTemperature(), -1, currentData.getPatchFirmware(), currentData.getPatchBattery(), currentData.getTemperatureStatus(), profile, currentData.getTimestamp());
                    } else {
                        // Otherwise a gap of more than five minutes that straddles the cached time
                        // triggers a save; for example, a cached reading at 1,000,000 s
                        // (1,000,000,000 ms) with stored records at 999,700,000 and 1,000,300,000
                        // ms has a 600,000 ms gap around it and is saved.
                        for (int i = 1; i < temperatureList.size(); ++i) {
                            if (temperatureList.get(i).getRecordTime() - temperatureList.get(i - 1).getRecordTime() > 5 * 60 * 1000) {
                                if (temperatureList.get(i).getRecordTime() > currentData.getTimestamp() * 1000L && temperatureList.get(i - 1).getRecordTime() < currentData.getTimestamp() * 1000L) {
                                    saveTemperature(currentData.getSerialNumber(), currentData.getDisplayTemperature(), -1, currentData.getPatchFirmware(), currentData.getPatchBattery(), currentData.getTemperatureStatus(), profile, currentData.getTimestamp());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(NetworkError error) {
                // If the server query fails, the reading is saved anyway, so a failed query does
                // not drop it.
                saveTemperature(currentData.getSerialNumber(), currentData.getDisplayTemperature(), -1, currentData.getPatchFirmware(), currentData.getPatchBattery(), currentData.getTemperatureStatus(), profile, currentData.getTimestamp());
            }
        });
    }

    /**
     * Writes straight through DataRepository rather than the TemperatureHandler, with the raw
     * temperature passed as -1 by every caller shown. Invalid readings, a missing current device
     * or a null profile save nothing.
     */
    private void saveTemperature(String deviceSN, float displayTemp, float rawTemp, String patchID, int patchBattery, VDIType.TEMPERATURE_STATUS status, Profile profile, long timestamp) {
        if (TemperatureUtils.isInvalidTemperature(displayTemp)) {
            return;
        }
        if (BleDeviceManager2.currentDevice == null) {
            return;
        }
        // timestamps given in seconds are converted to milliseconds
        if (timestamp < 16734695190L) {
            timestamp = timestamp * 1000;
        }

        if (profile != null) {
            lastUpdateTime = System.currentTimeMillis();
            Temperature tempModel = new Temperature(
                    profile.getAccountId(),
                    profile.getProfileId(),
                    BleDeviceManager2.currentDevice.getDeviceId(),
                    (float) patchBattery,
                    timestamp,
                    rawTemp,
                    displayTemp,
                    profile.getAlertThresholdMin(),
                    profile.getAlertThresholdMax(),
                    status
            );
            requestLastKnownLocation();
            // apply updates the in-memory preferences at once, so a location just stored by
            // requestLastKnownLocation is read here; without any stored fix both values are "0".
            String latitude = PreferenceManager.getDefaultSharedPreferences(context).getString("Latitude", String.valueOf(0));
            String longitude = PreferenceManager.getDefaultSharedPreferences(context).getString("Longitude", String.valueOf(0));
            tempModel.setLatitudeNew(latitude);
            tempModel.setLongitudeNew(longitude);
            DataRepository.getInstance(context).saveTemperature(null, tempModel, null);
        }
    }

    /**
     * Handles every live and cached-current reading. It updates the device firmware, resets the
     * missed-reading counter, updates battery notifications and builds a Temperature for the
     * handler.
     */
    private void handleTemperature(String deviceSN, float displayTemp, float rawTemp, String patchID, int patchBattery, VDIType.TEMPERATURE_STATUS status) {
        if (BleDeviceManager2.currentDevice != null && !patchID.isEmpty()) {
            BleDeviceManager2.currentDevice.setFirmwareVersion(patchID);
            DeviceConnector.getInstance(context).setCurrentDevice(BleDeviceManager2.currentDevice);
        }

        // Any reading, valid or not, resets the counter that onTemperatureMissed raises.
        BleDeviceManager2.retryCount = 0;
        // The model is stamped with the current time, even when the reading came from the patch
        // cache.
        long timestamp = TimeUtil.now();

        // Runs before the validity checks, so battery notifications follow even invalid readings;
        // a level of 20 shows the low-battery notice and 21 cancels it.
        if (patchBattery <= 20) {
            NotificationHelper.getInstance(context).showBatteryLow(deviceSN);
        } else {
            NotificationHelper.getInstance(context).cancelBattery();
        }

        if (TemperatureUtils.isInvalidTemperature(displayTemp)) {
            return;
        }
        if (BleDeviceManager2.currentDevice == null) {
            return;
        }
        Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
        if (profile != null) {
            lastUpdateTime = System.currentTimeMillis();
            Temperature tempModel = new Temperature(
                    profile.getAccountId(),
                    profile.getProfileId(),
                    BleDeviceManager2.currentDevice.getDeviceId(),
                    (float) patchBattery,
                    timestamp,
                    rawTemp,
                    displayTemp,
                    profile.getAlertThresholdMin(),
                    profile.getAlertThresholdMax(),
                    status
            );
            requestLastKnownLocation();
            String latitude = PreferenceManager.getDefaultSharedPreferences(context).getString("Latitude", String.valueOf(0));
            String longitude = PreferenceManager.getDefaultSharedPreferences(context).getString("Longitude", String.valueOf(0));
            tempModel.setLatitudeNew(latitude);
            tempModel.setLongitudeNew(longitude);
            temperatureHandler.handleMessage(Message.obtain(temperatureHandler, 0, tempModel));
        }
    }

    private void saveLocation(Location location) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Latitude", String.valueOf(location.getLatitude())).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Longitude", String.valueOf(location.getLongitude())).apply();
    }

    /**
     * Builds one VitalData record per reading, using the serial number as id, name and serial
     * number. Temperatures are stored as strings, and the flash flag marks entries from the cached
     * history list.
     */
    private void uploadVitalData(String deviceID, long timestamp, long receiveTime, float rawTemp, float displayTemp, String patchFirmware, int rssi, int patchBattery, boolean flash) {

        VitalData vitalData = new VitalData();
        vitalData.deviceID = deviceID;
        vitalData.deviceModel = DeviceModel.VV200;
        vitalData.deviceName = deviceID;
        vitalData.deviceSN = deviceID;
        vitalData.time = timestamp;
        vitalData.putData(DataType.DataKey.time, timestamp);
        vitalData.putData(DataType.DataKey.receiveTime, receiveTime);
        vitalData.putData(DataType.DataKey.flash, flash);
        vitalData.putData("fw", patchFirmware);
        vitalData.putData("rssi", rssi);
        vitalData.putData("battery", patchBattery);
        vitalData.putData("rawTemp", rawTemp + "");
        vitalData.putData("displayTemp", displayTemp + "");
        new Uploader().postDataSaveEvent(vitalData);
    }

    @Override
    public void onTemperatureUpdated(TemperatureInfo temperatureInfo) {
        Log.d("log_data_raw", temperatureInfo.toString());
        // Live readings use the current time for both the reading and receive time.
        uploadVitalData(temperatureInfo.getSerialNumber(), System.currentTimeMillis(), System.currentTimeMillis(), temperatureInfo.getRawTemperature(), temperatureInfo.getDisplayTemperature(), temperatureInfo.getPatchFirmware(), temperatureInfo.getRssi(), temperatureInfo.getPatchBattery(), false);
        handleTemperature(temperatureInfo.getSerialNumber(), temperatureInfo.getDisplayTemperature(), temperatureInfo.getRawTemperature(), temperatureInfo.getPatchFirmware(), temperatureInfo.getPatchBattery(), temperatureInfo.getTemperatureStatus());
    }

    @Override
    public void onTemperatureMissed(String deviceSN) {
        // A missed reading is counted at most once per ten seconds since the last saved reading or
        // counted miss, so the twentieth count needs over 200 seconds without a reading that
        // resets the counter.
        if (System.currentTimeMillis() - lastUpdateTime > 10 * 1000) {
            lastUpdateTime = System.currentTimeMillis();
            BleDeviceManager2.retryCount++;
            if (BleDeviceManager2.retryCount >= 20) {
                BleDeviceManager2.retryCount = 0;
                // Reaching twenty resets the counter, sends code 11 to clients through the bridge
                // and shows the device-lost notification.
                ClientMessageBridge.getInstance(context).requestUpload();
                NotificationHelper.getInstance(context).showDeviceLost();
            }
        }
    }

    @Override
    public void onDeviceLost(String deviceSN) {

    }

    @Override
    public void onTemperatureAbnormalStatusUpdate(String deviceSN, VDIType.ABNORMAL_TEMPERATURE_STATUS status) {
    }

    @Override
    public void onChargerInfoUpdate(ChargerInfo chargerInfo) {
        Log.d("log_data_raw", chargerInfo.toString());

        // The shared charger is updated and passed on only when one already exists; a report from
        // the patch alone changes no state.
        if (BleDeviceManager2.currentCharger != null) {
            BleDeviceManager2.currentCharger.setDeviceId(chargerInfo.getSerialNumber());
            BleDeviceManager2.currentCharger.setChargerFw(chargerInfo.getChargerFirmware());
            BleDeviceManager2.currentCharger.setCharger_battery_status(chargerInfo.getBatteryStatus());
            ReportManager.getInstance(context).onChargerInfo(BleDeviceManager2.currentCharger);
            DeviceConnector.getInstance(context).setChargerInfo(BleDeviceManager2.currentCharger);
        }
        // The charger notification is shown or cancelled even when no current charger exists.
        if (chargerInfo.getBatteryStatus() == VDIType.CHARGER_BATTERY_STATUS.LOW) {
            NotificationHelper.getInstance(context).showChargerBattery(chargerInfo.getSerialNumber());
        } else {
            NotificationHelper.getInstance(context).cancelCharger();
        }
    }

    @Override
    public void onCachedRealTemperatureUpdated(CacheTempData cacheTempData) {
        Log.d("log_data_raw", cacheTempData.toString());
        // Cached timestamps are in seconds and are converted to milliseconds for the upload, while
        // the receive time is the current time.
        uploadVitalData(cacheTempData.getSerialNumber(), 1000L * cacheTempData.getTimestamp(), System.currentTimeMillis(), cacheTempData.getRawTemperature(), cacheTempData.getDisplayTemperature(), cacheTempData.getPatchFirmware(), cacheTempData.getRssi(), cacheTempData.getPatchBattery(), false);
        handleTemperature(cacheTempData.getSerialNumber(), cacheTempData.getDisplayTemperature(), cacheTempData.getRawTemperature(), cacheTempData.getPatchFirmware(), cacheTempData.getPatchBattery(), cacheTempData.getTemperatureStatus());

    }

    @Override
    public void onCachedHistoryTemperatureUpdated(CacheTempData cacheTempData, List<CacheTempData> list) {
        Log.d("log_data_raw", cacheTempData.toString());
        uploadVitalData(cacheTempData.getSerialNumber(), 1000L * cacheTempData.getTimestamp(), System.currentTimeMillis(), cacheTempData.getRawTemperature(), cacheTempData.getDisplayTemperature(), cacheTempData.getPatchFirmware(), cacheTempData.getRssi(), cacheTempData.getPatchBattery(), false);
        if (list != null) {
            // The profile is read once and used for every history entry's gap check.
            Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
            for (CacheTempData cacheTempData1 : list) {
                // History entries are uploaded with the flash flag set and then checked against
                // server data before any save.
                uploadVitalData(cacheTempData1.getSerialNumber(), 1000L * cacheTempData1.getTimestamp(), System.currentTimeMillis(), cacheTempData1.getRawTemperature(), cacheTempData1.getDisplayTemperature(), cacheTempData1.getPatchFirmware(), cacheTempData1.getRssi(), cacheTempData1.getPatchBattery(), true);
                resendHistoricalTemperatures(cacheTempData1, profile);
            }
        }
        // The current reading is handled last, after all history entries have been queued.
        handleTemperature(cacheTempData.getSerialNumber(), cacheTempData.getDisplayTemperature(), cacheTempData.getRawTemperature(), cacheTempData.getPatchFirmware(), cacheTempData.getPatchBattery(), cacheTempData.getTemperatureStatus());
    }

    @Override
    public void onNewDeviceDiscovered(DeviceInfo deviceInfo) {
        Log.d("log_data_patch", "Scan:" + deviceInfo.toString());
        // Only the serial number, MAC address and type are copied; DeviceConnector receives a new
        // Device for every discovery callback.
        Device device = new Device();
        device.setDeviceId(deviceInfo.getSerialNumber());
        device.setMacAddress(deviceInfo.getMac());
        device.setDeviceType(deviceInfo.getDeviceType());
        DeviceConnector.getInstance(context).notifyDeviceChanged(device);
    }

    @Override
    public void phoneBluetoothOff() {

    }

    @Override
    public void phoneLocationOff() {

    }
}
