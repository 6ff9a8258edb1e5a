/*
 * Runs a Bluetooth thermometer in the background. Each command intent is handed to a new thread,
 * which creates a BLE manager suited to the Android version when needed and drives discovery,
 * pairing, listening and compensation. Device callbacks come back to this service. A reading is
 * stored for the active profile whenever its TimeUtils hour differs from that of the last stored
 * reading, and a stored reading can trigger a threshold notification and a low-ambient alert
 * limited to one every 30 minutes. Found devices are broadcast locally, and connection changes and
 * abnormal statuses are written to the data store. onCreate sets up the collaborators that the
 * callbacks rely on.
 */
package com.brirotro.zalnolia.device.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brirotro.ble.BleDeviceListener;
import com.brirotro.ble.BleManager;
import com.brirotro.ble.model.AbnormalStatus;
import com.brirotro.ble.model.ResultCode;
import com.brirotro.ble.model.SyncStatus;
import com.brirotro.bleimpl.LegacyBleManager;
import com.brirotro.bleimpl.LollipopBleManager;
import com.brirotro.zalnolia.app.util.AppFlags;
import com.brirotro.zalnolia.app.util.TimeUtils;
import com.brirotro.zalnolia.data.DataStore;
import com.brirotro.zalnolia.data.DataStoreFactory;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.TemperatureRecord;
import com.brirotro.zalnolia.model.UserProfile;
import com.brirotro.zalnolia.notification.NotificationHelper;
import com.brirotro.zalnolia.notification.NotificationHelperFactory;
import com.brirotro.zalnolia.session.AppSession;
import com.brirotro.zalnolia.sync.message.SyncMessage;
import com.brirotro.zalnolia.sync.message.listener.SyncListener;
import com.brirotro.zalnolia.sync.request.base.SyncRequest;

import java.util.concurrent.TimeUnit;

/**
 * Start-only service, because onBind returns null.
 */
public class BLEService extends Service implements BleDeviceListener, SyncListener {
    private LocalBroadcastManager broadcastManager;
    private BleManager bleManager;
    private static final String logTag = BLEService.class.getSimpleName();

    private DataStore dataStore;
    private AppSession appState;
    private NotificationHelper notificationHelper;

    /**
     * Time of the last successfully saved reading. It starts at 0.
     */
    private long lastHourMark;
    /**
     * Time of the last low-ambient alert. Because it starts at 0, the first qualifying reading
     * always alerts.
     */
    private long lastAlertTime;

    /**
     * Receives messages for the notification requests built in onTemperatureUpdate and only logs
     * them.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Log.d(BLEService.logTag, "Success");
                    break;
                case 101:
                    Log.d(BLEService.logTag, "Error");
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Sets the listener before init. If init does not return RESULT_OK, the manager is dropped to
     * null so every action that checks for null tries initialization again.
     */
    private void initBleManager() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.bleManager = new LollipopBleManager(this);
            this.bleManager.setListener(this);

        } else {
            this.bleManager = new LegacyBleManager(this);
            this.bleManager.setListener(this);
        }


        if (ResultCode.RESULT_OK != bleManager.init()) {
            bleManager = null;
        } else {
            bleManager.configure(2700);
        }
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public void onDeviceConnected(String arg0) {
        // The device identifier argument is not used, and only the connected state is recorded.
        dataStore.markConnected();
    }

    @Override
    public void onTemperatureUpdate(final String serialNo, final float objectTemperature,
                                    final float ambientTemperature, final int signal, final int remaining, final SyncStatus syncStatus) {
        Log.d(logTag, String.valueOf(ambientTemperature));

        // For example, if toHour gives 9 for the last save and 10 now, the reading is stored. A
        // second reading that also maps to 10 is dropped.
        final long timerCache = System.currentTimeMillis();
        final int lastHour = TimeUtils.toHour(lastHourMark);
        final int currentHour = TimeUtils.toHour(timerCache);

        if (lastHour != currentHour) {
            final UserProfile activeProfile = appState.getActiveProfile();
            final Location location = appState.getLocation();
            // The record is tagged with the active profile's owner, id and MAC, the status
            // "pending", and the session location narrowed to float.
            final TemperatureRecord temperatrueRecord = new TemperatureRecord(objectTemperature, ambientTemperature, timerCache,
                    serialNo, signal,
                    activeProfile.getOwnerId(),
                    activeProfile.getProfileId(),
                    activeProfile.getMacAddress(),
                    "pending",
                    (float) location.getLatitude(),
                    (float) location.getLongitude());
            if (dataStore.saveRecord(temperatrueRecord, syncStatus)) {
                // The mark advances only on a successful save, so a failed save is retried with
                // the next reading.
                lastHourMark = timerCache;
                dataStore.commit();
                // Skipped while the app is paused or alerts are off. The comparison is inclusive,
                // so a reading of 38.0 against a threshold of 38.0 notifies.
                if (!AppFlags.isPaused() && activeProfile.isAlertEnabled()
                        && temperatrueRecord.getTemperature() >= activeProfile.getAlertThreshold()) {
                    final Device user = dataStore.findDevice(activeProfile.getOwnerId());
                    final SyncRequest request = new SyncRequest(messageHandler, null, this, true, true);
                    notificationHelper.notifyTemperature(user, activeProfile, request, "Temperature", temperatrueRecord);
                    dataStore.updateLastTemperature(temperatrueRecord.getTemperature());
                }
                // Checked only for readings that were stored. For example, with an alert at 10:00,
                // a qualifying reading at 10:20 is suppressed and one at 10:30 alerts.
                if (temperatrueRecord.getAmbient() <= 20 && (timerCache - lastAlertTime) >= TimeUnit.MINUTES.toMillis(30)) {
                    lastAlertTime = timerCache;
                    notificationHelper.sendAlert(temperatrueRecord);
                }
            }
        }
    }

    @Override
    public void onTemperatureAbnormalStatusUpdate(String serialNo, AbnormalStatus abnormalStatus) {
        Log.d(BLEService.logTag, "onTemperatureAbnormalStatusUpdate: " + abnormalStatus);
        dataStore.updateAbnormalStatus(serialNo, abnormalStatus);
        // Every status is stored. Two different statuses lead to the same low-temperature alert,
        // and statuses not listed here get no notification.
        if (AbnormalStatus.ABNORMAL_LOW_TEMPERATURE_UNDER_90F_FIVE_MINUTES == abnormalStatus) {

            notificationHelper.showLowTemperatureUnder90F();
        } else if (AbnormalStatus.ABNORMAL_LOW_TEMPERATURE_UNDER_94F_THIRTY_MINUTES == abnormalStatus) {
            notificationHelper.showLowTemperatureAlert();
        } else if (AbnormalStatus.ABNORMAL_LOW_TEMPERATURE == abnormalStatus) {
            notificationHelper.showLowTemperatureAlert();
        }
    }


    @Override
    public void onDeviceFound(final String serialNo, final String deviceName, String macAddr, int rssi) {
        final Intent stateBroadcast = new Intent("com.brirotro.zalnolia.device.service.device_found");
        stateBroadcast.putExtra("serial_no", serialNo);
        stateBroadcast.putExtra("mac_address", macAddr);
        bleManager.stopDeviceDiscovery();
        broadcastManager.sendBroadcast(stateBroadcast);
    }

    @Override
    public boolean isAccepted(SyncMessage syncMessage) {
        // Returns false for every message.
        return false;
    }


    @Override
    public void onScanStopped() {
    }

    @Override
    public void onDeviceDisconnected(final String arg0) {
        dataStore.markDisconnected();
    }

    @Override
    public void onTemperatureStable() {
        Log.d(logTag, "onTemperatureStatusStable: ");
    }

    @Override
    public void onTemperatureNotStable() {
        Log.d(logTag, "onTemperatureStatusNotStable: ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        dataStore = DataStoreFactory.getInstance();
        appState = AppSession.getInstance();
        notificationHelper = NotificationHelperFactory.getInstance();
    }

    @Override
    public void onDestroy() {
        // The manager may never have been created, or its init may have failed, hence the null
        // check.
        super.onDestroy();
        if (bleManager != null) {
            bleManager.destroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            if (intent.hasExtra("Action")) {
                String action = intent.getStringExtra("Action");
                String serialNo = null;
                String macAddress = null;
                float compensation = 0.0f;
                if (intent.hasExtra("mac_address")) {
                    // The serial number is read only when a MAC address extra is present, so
                    // otherwise it stays null.
                    serialNo = intent.getStringExtra("serial_no");
                    macAddress = intent.getStringExtra("mac_address");

                }
                if (intent.hasExtra("conpensationValue")) {
                    // The compensation stays 0 when the extra is absent.
                    compensation = intent.getFloatExtra("conpensationValue", 0.0f);
                }


                ActionThread actionThread = new ActionThread("BLEService.BLEThread", action, serialNo, macAddress, compensation);
                actionThread.start();


            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Extends Thread but overrides start to wrap itself in a second Thread named threadName, so
     * run executes on that worker. The worker field allows the start to happen only once per
     * instance.
     */
    private class ActionThread extends Thread {
        private String action;
        private Thread worker;
        private String threadName;

        private String serialNo;
        private float compensation;
        private String macAddress;

        ActionThread(String threadName, String action, String serialNo, String macAddress, float compensation) {
            this.threadName = threadName;
            this.action = action;
            this.serialNo = serialNo;
            this.macAddress = macAddress;
            this.compensation = compensation;
            System.out.println("Creating " + this.threadName);
        }

        @Override
        public void run() {
            switch (this.action) {
                // Only creates the manager, replacing any existing one.
                case "com.brirotro.zalnolia.device.service.init":

                    BLEService.this.initBleManager();

                    break;
                // Creates the manager if needed, then stops and restarts discovery so a new scan
                // begins. Its results arrive through onDeviceFound.
                case "com.brirotro.zalnolia.device.service.pair":
                    if (BLEService.this.bleManager == null) {
                        Log.e(BLEService.logTag, "Init failed!");

                        BLEService.this.initBleManager();
                    }

                    if (BLEService.this.bleManager == null) {
                        break;
                    }
                    Log.d(BLEService.logTag, "ACTION_PAIR:::stopDeviceDiscovery()");
                    BLEService.this.bleManager.stopDeviceDiscovery();

                    Log.d(BLEService.logTag, "ACTION_PAIR:::startDeviceDiscovery()");
                    BLEService.this.bleManager.startDeviceDiscovery();
                    break;
                case "com.brirotro.zalnolia.device.service.unpair":

                    // Temperature updates are stopped before the device list is purged.
                    if (BLEService.this.bleManager != null) {

                        Log.d(BLEService.logTag, "ACTION_UNPAIR:::stopTemperatureUpdate()");
                        BLEService.this.bleManager.stopTemperatureUpdate();
                        Log.d(BLEService.logTag, "ACTION_UNPAIR:::purgePDList()");
                        BLEService.this.bleManager.purgePDList();
                    }

                    break;
                case "com.brirotro.zalnolia.device.service.stop_pairing":
                    // The list is purged before discovery is stopped.
                    if (BLEService.this.bleManager != null) {
                        BLEService.this.bleManager.purgePDList();

                        BLEService.this.bleManager.stopDeviceDiscovery();

                    }
                    break;
                case "com.brirotro.zalnolia.device.service.start_listening":
                    //开始接收蓝牙数据
                    if (BLEService.this.bleManager == null) {
                        BLEService.this.initBleManager();
                    }


                    if (BLEService.this.bleManager == null) {
                        break;
                    }
                    // Registers the serial number taken from the intent, which may be null, before
                    // updates start.
                    BLEService.this.bleManager.addTemperatureListener(this.serialNo);
                    BLEService.this.bleManager.startTemperatureUpdate();


                    break;
                case "com.brirotro.zalnolia.device.service.stop_listening":
                    if (BLEService.this.bleManager != null) {
                        BLEService.this.bleManager.stopTemperatureUpdate();
                    }
                    break;
                // Uses the session's serial number rather than the intent's. The intent's value is
                // applied only when the active profile is valid, and 0 is sent otherwise.
                case "com.brirotro.zalnolia.device.service.set_conpasation":
                    if (BLEService.this.bleManager == null) {
                        BLEService.this.initBleManager();
                    }
                    if (BLEService.this.bleManager != null) {
                        if (appState.isProfileValid(appState.getActiveProfile())) {
                            BLEService.this.bleManager.setCompensation(appState.getSerialNo(), this.compensation);

                        } else {
                            BLEService.this.bleManager.setCompensation(appState.getSerialNo(), 0.0f);
                        }
                    }

                    break;
                default:
                    break;
            }
        }

        @Override
        public void start() {
            System.out.println("Starting " + threadName);
            if (worker == null) {
                worker = new Thread(this, threadName);
                worker.start();
            }
        }
    }
}
