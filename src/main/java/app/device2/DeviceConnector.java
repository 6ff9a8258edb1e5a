/*
 * Manages one BLE temperature device connection as a process-wide singleton on top of
 * BleDeviceManager2, and forwards each connection, discovery, charger and temperature event to
 * ClientMessageBridge. A manual connect either connects at once, when the device was already seen
 * in the current scan, or stores it in connectingDevice and starts a scan. It then waits for
 * deviceListener to see the device or for the timeout task to fail it. foundDeviceIds,
 * connectingDevice and the handler's pending tasks are the state these paths share and clear. A
 * connection session is kept in operation: it starts on connect and is uploaded through
 * DataRepository by finishOperation or by clearConnection with cleanSettings.
 */
package app.device2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.util.ObjectsCompat;

import com.brirotro.zalnolia.model.BaseResponeOldModel;
import com.brirotro.zalnolia.model.ChargerInfoModel;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.DeviceOperation;
import com.brirotro.zalnolia.model.DevicePassword;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.repository.device.UploaderStrategy;
import com.brirotro.vdireader.VDIType;

import java.util.HashSet;
import java.util.Set;

import app.api.DataRepository;
import app.ble2.BleDeviceManager2;
import app.ble2.ConnectionState;
import app.ble2.DeviceChangeListener;
import app.callback.ResultCallback;
import app.error.NetworkError;
import app.session.AccountSession;
import util.TimeUtil;

public class DeviceConnector extends BleDeviceManager2 {

    private static volatile DeviceConnector instance;
    /**
     * Current connection session. connectDevice and finishOperation create it with a connect time,
     * and clearConnection sets it to null when settings are cleaned.
     */
    private DeviceOperation operation;
    /**
     * Main-looper handler, so the timeout and the delayed connect run on the UI thread and
     * removeCallbacks can cancel them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // Reports a timeout when the requested device was not found in time
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // onConnectError clears connectingDevice before stopScan runs; otherwise stopScan
            // would return false and leave the scan running.
            onConnectError(connectingDevice, 100);
            stopScan();
        }
    };

    /**
     * Ids reported through notifyDeviceChanged since the last startScan; connectManual uses them
     * to connect without waiting. startScan empties it, and disconnect removes the current device
     * so that device must be seen again.
     */
    private Set<String> foundDeviceIds = new HashSet<>();
    /**
     * Non-null only while a manual connect waits for its device to be discovered. It is cleared by
     * onConnectError, connectDevice, clearConnection and cancelManualConnect.
     */
    private static volatile Device connectingDevice;
    /**
     * Called from notifyDeviceChanged for every reported device. It records the id and, when the
     * device equals the pending one, replaces the timeout with a connect delayed by 200 ms.
     */
    private DeviceChangeListener deviceListener = new DeviceChangeListener() {
        @Override
        public void onDeviceChanged(Device device) {
            foundDeviceIds.add(device.getDeviceId());
            if (connectingDevice != null && ObjectsCompat.equals(connectingDevice, device)) {
                // Cancels the 64 s timeout so it cannot fail a device that has been found.
                handler.removeCallbacks(connectTimeoutTask);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // connectingDevice is read when this runs, after 200 ms, not when the
                        // match happened. It no longer matches when the pending connect was ended
                        // meanwhile (connected, failed, cancelled or disconnected), and then
                        // nothing is connected. Connecting first clears it, so the stopScan below
                        // is not blocked.
                        if (ObjectsCompat.equals(connectingDevice, device)) {
                            DeviceConnector.this.connectFoundDevice(connectingDevice);
                        }
                        DeviceConnector.this.stopScan();
                    }
                }, 200);
            }
        }
    };

    /**
     * Configures VitalClient with upload and save both enabled and sends bleReader data to a
     * TemperatureDataHandler; it runs once, from getInstance.
     */
    private DeviceConnector(Context context) {
        super(context);
        VitalClient.Builder builder = new VitalClient.Builder()
                .setUploadStrategy(new UploaderStrategy().setUpload(true).setSave(true))
                .setAppId("YOUR_APP_ID");
        VitalClient.getInstance().init(context, builder);
        bleReader.setListener(new TemperatureDataHandler(context));
    }

    public static synchronized DeviceConnector getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceConnector.class) {
                if (instance == null) {
                    // The application context is kept, so the singleton holds no Activity or
                    // Service context.
                    instance = new DeviceConnector(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Cancels the timeout, ends a pending manual connect (UnConnected, no error) and stops the
     * scan.
     */
    public void cancelManualConnect() {
        Log.d("log_data_patch", "cancelConnectManual");
        handler.removeCallbacks(connectTimeoutTask);
        if (connectingDevice != null) {
            connectingDevice = null;
            // The state is reset only when a connect was pending, so a live connection is left as
            // it is.
            setConnectionState(ConnectionState.UnConnected);
        }
        stopScan();
    }

    /**
     * Reconnects to the device stored as JSON under lastDevice, and only when the state is
     * UnConnected; a missing or unparsable entry leaves device null and nothing happens.
     */
    public void connectLast() {
        Log.d("log_data_patch", "connectLast");
        if (DeviceConnector.connectionState != ConnectionState.UnConnected) {
            Log.d("log_data_patch", "connectLast " + DeviceConnector.connectionState);
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String string = sharedPreferences.getString("lastDevice", null);
        Log.d("log_data_patch", "connectLast " + string);
        Device device = null;
        try {
            device = serializer.fromJson(string, Device.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (device == null) {
            return;
        }
        connectManual(device);
    }

    public void connectManual(Device device) {
        Log.d("log_data_patch", "connectManual");
        // Ends any earlier pending connect first, so at most one device waits at a time; an
        // established connection is not touched and then fails the state check below.
        cancelManualConnect();
        if (DeviceConnector.connectionState != ConnectionState.UnConnected) {
            onConnectError(device, 103);
            return;
        }
        boolean isReady = checkBleStatus(context);
        if (!isReady) {
            onConnectError(device, 102);
            return;
        }
        onConnecting(device);
        // A device seen in the current scan is connected at once; any other device waits for
        // discovery.
        if (foundDeviceIds.contains(device.getDeviceId())) {
            connectFoundDevice(device);
        } else {
            DeviceConnector.connectingDevice = device;
            if (!DeviceConnector.monitoring) {
                startScan();
            }
            // 4 * 16 * 1000 = 64,000 ms, so the device must show up within 64 seconds or
            // connectTimeoutTask reports the failure.
            handler.postDelayed(connectTimeoutTask, 4 * 16 * 1000);
        }
    }

    /**
     * Registers the device with bleReader, with its password when it is encrypted, then starts
     * temperature updates and connects. A failed registration reports an error and returns false
     * without connecting.
     */
    private boolean connectFoundDevice(Device device) {
        if (device.getDeviceType() == VDIType.DEVICE_TYPE.ENCRYPTED) {
            boolean result = bleReader.addPDList(device.getDeviceId(), device.getPassword());
            if (!result) {
                onConnectError(device, 101);
                return false;
            }
        } else {
            boolean result = bleReader.addPDList(device.getDeviceId());
            if (!result) {
                onConnectError(device, 104);
                return false;
            }
        }
        bleReader.startTemperatureUpdate();
        connectDevice(device);
        return true;
    }

    public void uploadSampleTemperatures() {
        // Starts 15 minutes back and adds 5 minutes before each save, so the first sample is
        // stamped 10 minutes ago and the 13th sample 60 minutes after that.
        long ts = System.currentTimeMillis() - 15 * 60 * 1000;
        float[] samples = new float[]{36, 36, 40, 39, 38, 36, 43.01f, 36, 43, 36, 33.99f, 34, 36};
        Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
        for (int s = 0; s < samples.length; s++) {
            int INTERVAL = 5 * 60 * 1000;
            ts += INTERVAL;
            Temperature temperature = new Temperature(
                    profile.getAccountId(),
                    profile.getProfileId(), "F53.00150851",
                    100f, ts,
                    samples[s], samples[s],
                    34.5f, 38.5f,
                    VDIType.TEMPERATURE_STATUS.NORMAL);
            // Each sample is saved separately, and both callbacks ignore the outcome.
            DataRepository.getInstance(context).saveTemperature(null, temperature, new ResultCallback<BaseResponeOldModel>() {
                @Override
                public void onError(NetworkError networkError) {
                }

                @Override
                public void onSuccess(BaseResponeOldModel result) {
                }
            });
        }
    }

    public void flushUploads() {
        DataRepository.getInstance(context).logout();
    }

    /**
     * Uploads the current session up to now and starts a new one from now, so repeated calls split
     * one connection into consecutive intervals. Nothing happens without a profile or an open
     * session.
     */
    public void finishOperation() {
        Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
        if (profile == null) return;
        if (operation == null) return;
        DeviceOperation o = new DeviceOperation();
        o.setAccountId(profile.getAccountId());
        o.setProfileId(profile.getProfileId());
        o.setConnetTime(operation.getConnetTime());
        o.setDisconnetTime(TimeUtil.now());
        DataRepository.getInstance(context).uploadDeviceOperation(null, o, null);
        operation = new DeviceOperation();
        operation.setConnetTime(TimeUtil.now());
    }

    /**
     * Returns false when already monitoring or when Bluetooth is not ready. Otherwise it forgets
     * the found ids and bleReader's PD list, so discovery starts from nothing.
     */
    public boolean startScan() {
        Log.d("log_data_patch", "startScan isScanning=" + monitoring);
        if (monitoring) {
            return false;
        }
        boolean readyToScan = checkBleStatus(context);
        if (!readyToScan) {
            return false;
        }
        foundDeviceIds.clear();
        bleReader.purgePDList();
        bleReader.startDeviceDiscovery();
        startMonitoring();
        return true;
    }

    /**
     * Refuses while a manual connect is pending, so the scan keeps running until the device is
     * found, the connect ends or the timeout fires.
     */
    public boolean stopScan() {
        Log.d("log_data_patch", "stopScan isScanning=" + monitoring);
        if (!monitoring) {
            return false;
        }
        if (connectingDevice != null) {
            return false;
        }
        bleReader.stopDeviceDiscovery();
        stopMonitoring();
        return true;
    }

    /**
     * Asked by a client that has dropped the device (SensorManager.requestStart): the service
     * drops it too.
     */
    public void refresh() {
        disconnect();
    }

    /**
     * Each override below forwards its event to ClientMessageBridge as well as to the superclass;
     * here the bridge is told before the superclass acts.
     */
    @Override
    public void setChargerInfo(ChargerInfoModel chargerInfoModel) {
        ClientMessageBridge.getInstance(context).sendChargerInfo(chargerInfoModel);
        super.setChargerInfo(chargerInfoModel);
    }

    @Override
    public void setConnectionState(ConnectionState connectionState) {
        ClientMessageBridge.getInstance(context).sendConnection(connectionState);
        super.setConnectionState(connectionState);
    }

    @Override
    public void setCurrentDevice(Device device) {
        ClientMessageBridge.getInstance(context).sendDeviceInfo(device);
        super.setCurrentDevice(device);
    }

    @Override
    public void disconnect() {
        // Forgetting the id makes a later connectManual for this device wait for rediscovery
        // instead of connecting at once.
        if (currentDevice != null) {
            foundDeviceIds.remove(currentDevice.getDeviceId());
        }
        super.disconnect();
    }

    @Override
    public void onConnectError(Device device, int errorCode) {
        super.onConnectError(device, errorCode);
        // Clearing after super lets the next stopScan succeed and makes any delayed connect in
        // deviceListener skip this device.
        DeviceConnector.connectingDevice = null;
        ClientMessageBridge.getInstance(context).sendConnectError(device, errorCode);
    }

    @Override
    public void connectDevice(Device device) {
        // Cleared first, so deviceListener's delayed task and stopScan see no pending connect.
        DeviceConnector.connectingDevice = null;
        if (device.getDeviceType() == VDIType.DEVICE_TYPE.ENCRYPTED) {
            DevicePassword devicePassword = new DevicePassword(device.getDeviceId(), device.getPassword());
            // The password of an encrypted device is uploaded on every connect.
            DataRepository.getInstance(context).uploadDevicePassword(null, devicePassword, null);
        }
        // A new session starts at each connect and replaces any earlier one in operation.
        operation = new DeviceOperation();
        operation.setConnetTime(TimeUtil.now());
        ClientMessageBridge.getInstance(context).sendDeviceConnected(device);
        super.connectDevice(device);
    }

    @Override
    public void onConnecting(Device device) {
        super.onConnecting(device);
        ClientMessageBridge.getInstance(context).sendDeviceConnecting(device);
    }

    @Override
    public void clearConnection(Device device, Boolean cleanSettings) {
        super.clearConnection(device, cleanSettings);
        DeviceConnector.connectingDevice = null;
        // Only a clean-settings clear ends the session. The session is uploaded when a profile
        // exists and is dropped in either case.
        if (cleanSettings) {
            if (operation != null) {
                Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
                if (profile != null) {
                    operation.setAccountId(profile.getAccountId());
                    operation.setProfileId(profile.getProfileId());
                    operation.setDisconnetTime(TimeUtil.now());
                    DataRepository.getInstance(context).uploadDeviceOperation(null, operation, null);
                }
            }
            operation = null;
        }
        ClientMessageBridge.getInstance(context).sendDeviceData(device, cleanSettings);
    }

    @Override
    public void notifyDeviceChanged(Device device) {
        super.notifyDeviceChanged(device);
        if (deviceListener != null) {
            deviceListener.onDeviceChanged(device);
        }
        ClientMessageBridge.getInstance(context).sendDeviceUpdate(device);
    }

    @Override
    public void startMonitoring() {
        super.startMonitoring();
        ClientMessageBridge.getInstance(context).sendMonitoringStarted();
    }

    @Override
    public void stopMonitoring() {
        super.stopMonitoring();
        ClientMessageBridge.getInstance(context).sendMonitoringStopped();
    }

    @Override
    public void onTemperature(Temperature temperature) {
        super.onTemperature(temperature);
        ClientMessageBridge.getInstance(context).sendTemperature(temperature);
    }
}
