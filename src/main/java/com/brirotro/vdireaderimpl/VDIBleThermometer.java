/*
 * Receives Bluetooth LE advertisements from thermometer patches and chargers, turns each raw scan
 * record into a hex string, and parses it into V200Device state and temperature readings for a
 * VDICommonBleListener. onScanRecord is the hub: it filters records by signature and service data,
 * registers new devices while discovery runs, updates the matching device, and then either caches
 * a TemperatureInfo in latestTemperatures or, when temperature updating is on and the device is
 * paired, emits and uploads it. Devices are held both in the devices list and in the devicesById
 * map, and the addPDList and removePDList methods change which of them count as paired. With
 * exactly one paired device, per-device timers open scans just before each expected advertisement;
 * otherwise scanning runs continuously and a repeating wake-up alarm restarts it. Screen,
 * Bluetooth and location broadcasts move the reader between foreground timers and background
 * scanning.
 */
package com.brirotro.vdireaderimpl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.model.cloud.ConnectEvent;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.disk.ConnectEventCache;
import com.brirotro.sdk.repository.local.disk.SensorEventCache;
import com.brirotro.sdk.utils.NullableConcurrentHashMap;
import com.brirotro.vdireader.VDICommonBleListener;
import com.brirotro.vdireader.VDICommonBleReader;
import com.brirotro.vdireader.VDIType;
import com.brirotro.vdiutility.viLog;

import device.info.ChargerInfo;
import device.info.DeviceInfo;
import device.info.TemperatureInfo;
import cloud.CloudRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state flags below are read and written from the broadcast receiver, the Timer threads, the
 * alarm callback and the LE scan callback, and the methods below decide what to do by testing them
 * in combination.
 */
public class VDIBleThermometer implements VDICommonBleReader
{
    private final static String TAG = "@@@VDIBleThermometer";

    /**
     * One receiver serves screen on and off, the wake-up alarm broadcast, adapter state changes
     * and location provider changes. It is registered in the constructor and unregistered only in
     * destroy.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Screen changes only alter pacing in single-device mode. With zero or several paired
            // devices the scan already runs continuously, and the alarm chain is owned by
            // startTemperatureUpdate and stopTemperatureUpdate.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
            {
                if (hasSingleDevice())
                {
                    // The alarm is armed before timers are swapped for scanning, so
                    // handleWakeUpClock keeps firing in the background and re-arms itself each
                    // time.
                    startAlarm();
                    switchToBackground();
                }
            }
            else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
            {
                if (hasSingleDevice())
                {
                    // The alarm is cancelled first so that no wake-up restarts a background scan
                    // after switchToForeground has stopped it and rebuilt the timers.
                    cancelAlarm();
                    switchToForeground();
                }

            }
            else if (intent.getAction().equalsIgnoreCase("WakeUpClock"))
            {
                handleWakeUpClock();
            }
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))
            {
                viLog.i(TAG, "BluetoothAdapter  state changed");
                // A missing extra yields 0, which matches none of the cases below, so the
                // broadcast is only logged.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState)
                {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        viLog.i(TAG, "bluetooth turning on");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        viLog.i(TAG, "bluetooth  on");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        viLog.i(TAG, "bluetooth turning off");
                        // Each paired device gets a Disconnect cloud event as the adapter begins
                        // turning off. The devices themselves stay in the list and keep their
                        // connected state.
                        for (V200Device device : devices)
                        {
                            if (device.isActive())
                            {
                                postDisconnectRecord(device);
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        viLog.i(TAG, "bluetooth  off");
                        // The listener check matters because destroy sets the listener to null,
                        // and it starts out null until setListener is called.
                        if (listener != null)
                        {
                            listener.phoneBluetoothOff();
                        }
                        break;
                }
            }
            else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()))
            {
                viLog.i(TAG, "" + intent.getAction());
                // The outer context is read here; destroy unregisters this receiver before it
                // clears the context.
                LocationManager locationManager = (LocationManager) VDIBleThermometer.this.context.getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider is tested, so phoneLocationOff is reported whenever GPS is
                // disabled, even if other location providers stay enabled.
                boolean networkState = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                viLog.i(TAG, "gps " + networkState);
                if (!networkState)
                {
                    if (listener != null)
                    {
                        listener.phoneLocationOff();
                    }
                }
            }
        }
    };

    /**
     * This value is static and public, so it is shared by every instance. applyDeviceTimings
     * rewrites it from a device's type, and the last device applied wins. The default of 16000 ms
     * equals the NORMAL setting.
     */
    public static int temperatureInterval = 16000;
    /**
     * The temperature timer asks for calibration once a device has been missing for at least one
     * whole period of this length, and only while the remainder within that period is under 32000
     * ms.
     */
    private static int calibrationInterval = 60000;
    /**
     * Used only by the API 23 alarm: 2 minutes gives a delay of 120000 ms. On API 24 and later the
     * delay is a fixed 20000 ms.
     */
    private static int wakeUpDelayMinutes = 2;
    private VDICommonBleListener listener = null;

    /**
     * Copy-on-write lets the scan callback, Timer threads and the receiver iterate while other
     * threads add or remove devices, and it lets removePDList remove an entry inside its own
     * for-each loop. Each loop sees a snapshot.
     */
    protected List<V200Device> devices = new CopyOnWriteArrayList<>();

    /**
     * Last reading per serial number, built by updateCachedTemperature whenever a reading is not
     * sent to the listener. addPDList replays it so that a newly paired device reports a value at
     * once.
     */
    private Map<String, TemperatureInfo> latestTemperatures = new NullableConcurrentHashMap<>();

    /**
     * Runs parallel to devices and is keyed by device id. removePDList removes only from the list;
     * entries leave this map only through purgePDList and destroy.
     */
    private Map<String, V200Device> devicesById = new NullableConcurrentHashMap<>();
    protected Context context;
    protected BluetoothAdapter bluetoothAdapter;
    /**
     * Discovered devices with a signal weaker than this are ignored. The constructor sets it to
     * -100, and setPairingRssi changes it.
     */
    private int pairingRssi;
    /**
     * How early, in ms, the scan timer fires before an expected advertisement. It is also the
     * smallest lead either timer accepts before it moves its first run one interval later.
     */
    private int timerLeadTime = 2500;
    /**
     * How long, in ms, after an expected advertisement the temperature timer checks for a missed
     * reading. This gives the scan time to catch the packet.
     */
    private int scanDelay = 2500;
    private AlarmManager alarmManager;
    /**
     * The API 23 alarm broadcasts this intent, and cancelAlarm cancels by the same intent.
     */
    private PendingIntent wakeUpIntent;
    /**
     * The API 24 and later alarm callback. It is created once and reused, so that re-arming
     * replaces the pending alarm and cancelAlarm can cancel that same instance.
     */
    private AlarmManager.OnAlarmListener wakeUpListener;

    /**
     * Records whether the adapter accepted the last start. startLeScan and stopLeScan return early
     * based on it, so repeated calls never start or stop twice.
     */
    protected boolean leScanning = false;
    protected boolean discoveryActive = false;
    /**
     * Gates the timers and the wake-up scan restarts. It also decides whether onScanRecord sends
     * readings to the listener or only caches them.
     */
    private boolean temperatureUpdating = false;
    protected boolean cloudEnabled;
    /**
     * Counted in whole temperature intervals, not seconds. With 0 or a negative value, devices are
     * never reported lost.
     */
    private int lostThreshold = 0;

    /**
     * Set on screen off in single-device mode. Timer tasks that run while it is true cancel
     * themselves.
     */
    private boolean inBackground = false;
    /**
     * detectDeviceQuirks sets this above API 23. Without it, wakeUp only checks for lost devices
     * and never restarts the scan.
     */
    private boolean wakeUpSupported = false;
    /**
     * detectDeviceQuirks sets this for one manufacturer on API 23 and later. While it is set,
     * background and foreground switching and wakeUp do nothing, so the timers keep running with
     * the screen off.
     */
    private boolean samsungRestricted = false;
    protected boolean active = true;
    protected boolean suspended = false;

    @SuppressLint("NewApi")
    public VDIBleThermometer(Context context)
    {
        // The context is used for receiver registration, permission checks and system services
        // until destroy sets it to null.
        this.context = context;

        // The adapter stays null until checkBle obtains it, and until then startLeScan only logs
        // and returns false.
        bluetoothAdapter = null;
        pairingRssi = -100;

        // Offset reads and saves go through CommonFunction, so its preferences must be set before
        // any scan record is handled.
        CommonFunction.setApplicationSharedPreference(PreferenceManager.getDefaultSharedPreferences(context));

        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent wakeUpIntentFilter = new Intent("WakeUpClock");
        // Immutable broadcast with request code 0. The same PendingIntent object is later passed
        // to cancel, so both refer to one alarm.
        wakeUpIntent = PendingIntent.getBroadcast(this.context, 0, wakeUpIntentFilter, PendingIntent.FLAG_IMMUTABLE);

        // Registering here means every instance must be destroyed, or the receiver stays
        // registered against the context.
        registerStateReceiver();
        detectDeviceQuirks();
        viLog.d(TAG, "VDIBleThermometer constructor");
    }

    /**
     * In single-device mode this runs wakeUp, which checks for lost devices and may restart the
     * scan. In multi-device mode it restarts the scan only while updating. In every case it
     * re-arms the alarm, so the chain runs until cancelAlarm.
     */
    private void handleWakeUpClock()
    {
        if (hasSingleDevice())
        {
            wakeUp();
        }
        else if (temperatureUpdating)
        {
            // The scan is stopped first because startLeScan returns at once while leScanning is
            // true. Without the stop, the scan could not be restarted.
            stopLeScan();
            startLeScan();
        }
        startAlarm();
    }

    private void registerStateReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("WakeUpClock");
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // API 33 and later require an explicit export flag for receivers registered at runtime.
        // The receiver is exported so that the alarm's PendingIntent broadcast is delivered.
        if (Build.VERSION.SDK_INT >= 33)
        {
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
        }
        else
        {
            context.registerReceiver(stateReceiver, filter);
        }
    }

    /**
     * Builds a TemperatureInfo from the device's parsed state and stores it in latestTemperatures
     * without notifying anyone. onScanRecord uses it when updating is off or the device is not
     * paired.
     */
    private void updateCachedTemperature(String deviceId, String serviceData, int rssi, String mac)
    {
        V200Device currentDevice = devicesById.get(deviceId);
        if (currentDevice == null) return;

        // The subtraction is in ms and the division turns it into seconds. For example, a device
        // last seen 2900 ms ago gives 2, and that reading is skipped.
        long lastSeenInSeconds = currentDevice.getLastSeen();
        long timeDiff = (System.currentTimeMillis() - lastSeenInSeconds) / 1000;
        // Readings within 2 seconds of the last sighting are dropped. Records with the CACHED
        // service data are never cached here, because verifyCachedDevice handles those with its
        // own listener.
        if (timeDiff <= 2 || serviceData.equalsIgnoreCase("0c18")) return;

        // 0.28 is the default returned when nothing is stored. Only a stored value different from
        // it replaces the device's offset, so a stored value equal to the default leaves the
        // device's own offset in place.
        float manualOffset = CommonFunction.getFloatPreferenceValue(deviceId + "V200OffsetPrefix", 0.28F);
        if(manualOffset != 0.28f) currentDevice.setOffset(manualOffset);
        // The offset-adjusted value goes into the constructor. The display value is derived
        // separately from the unadjusted temperature below.
        float adjustedTemp = currentDevice.getTemperature() + currentDevice.getOffset();

        TemperatureInfo tempInfo = new TemperatureInfo(deviceId, adjustedTemp, currentDevice.getBattery());
        tempInfo.setMac(mac);
        tempInfo.setRssi(rssi);
        tempInfo.setPatchFirmware(currentDevice.getFirmware());

        VDIType.TEMPERATURE_STATUS tempStatus;
        // A zero temperature is treated as no reading. Display and raw values are forced to 0, the
        // status is NORMAL, and nothing is recorded in the device history.
        if (currentDevice.getTemperature() == 0.0F)
        {
            tempInfo.setDisplayTemperature(0.0F);
            tempInfo.setRawTemperature(0.0F);
            tempStatus = VDIType.TEMPERATURE_STATUS.NORMAL;
        }
        else
        {
            // The reading is recorded in the device history before getTemperatureStatus is called.
            currentDevice.recordTemperature(currentDevice.getTemperature(), System.currentTimeMillis());
            tempInfo.setDisplayTemperature(currentDevice.toDisplayTemperature(currentDevice.getTemperature()));
            tempStatus = currentDevice.getTemperatureStatus();
        }

        tempInfo.setTemperatureStatus(tempStatus);
        latestTemperatures.put(deviceId, tempInfo);
    }

    /**
     * Only acts while updating. Every paired device gets a scan timer and a temperature timer,
     * both aligned to its last sighting. Existing timers are not cancelled here, so callers cancel
     * them first, or the tasks have already cancelled themselves.
     */
    private void startAllTimers()
    {
        viLog.d(TAG, "startAllTimer() ");
        if (temperatureUpdating && devices.size() > 0)
        {
            for (V200Device device : devices)
            {
                if (device.isActive())
                {
                    viLog.d(TAG, "start temperature update for " + device.getId());
                    startScanTimer(device);
                    startTemperatureTimer(device);
                }
            }
        }
    }

    /**
     * The task captures the device's list index at scheduling time and reads the device back by
     * that index on each run. If the device is not paired the index is -1, and every run returns
     * at the range check.
     */
    private void startTemperatureTimer(V200Device device)
    {
        final int index = indexOfDevice(device);
        device.setTemperatureTimer(new Timer());
        device.setTemperatureTask(new TimerTask()
        {
            public void run()
            {
                // Going to the background ends this task for good. startAllTimers builds new
                // timers when the app returns to the foreground.
                if (inBackground)
                {
                    this.cancel();
                    return;
                }

                if (devices == null || index >= devices.size() || index < 0)
                {
                    return;
                }

                V200Device device = devices.get(index);
                long lastSeenInMilis = elapsedSinceLastSeenMs(device);
                if (lastSeenInMilis == -1)
                {
                    return;
                }
                else
                {
                    // Reaching this point means no advertisement rebuilt the timers since they
                    // were scheduled, because onScanRecord recreates both timers for each accepted
                    // reading in single-device foreground mode. So each run reports one missed
                    // reading.
                    listener.onTemperatureMissed(device.getId());
                    // Counts whole intervals since the last sighting. For example, 40000 ms at a
                    // 16000 ms interval gives 2.
                    int seconds = (int) (lastSeenInMilis / (long) temperatureInterval);
                    long calibrate = lastSeenInMilis / (long) calibrationInterval;
                    boolean needCalibrate = false;
                    // At 70000 ms the quotient is 1 and the remainder is 10000, which is under
                    // 32000, so calibration is flagged. At 100000 ms the remainder is 40000, so it
                    // is not.
                    if (calibrate > 0L && lastSeenInMilis % (long) calibrationInterval < 32000L)
                    {
                        viLog.d(TAG, "the device has lost more than " + (int) (lastSeenInMilis / 1000L) + " seconds, need to calibrate now");
                        needCalibrate = true;
                    }

                    // without a known mac address the scan always keeps running
                    boolean mayHaveAdvertised = device.getMac().length() != 0 ? needCalibrate : true;

                    // With a known MAC and no calibration due, the scan is stopped until the scan
                    // timer restarts it just before the next expected advertisement.
                    if (!mayHaveAdvertised)
                    {
                        stopLeScan();
                    }

                    // For example, with lostThreshold 3 and a 16000 ms interval, the device is
                    // removed and onDeviceLost fires once it has been missing for 48000 ms.
                    if (lostThreshold > 0 && seconds >= lostThreshold)
                    {
                        handleDeviceLost(device.getId());
                    }
                }
            }
        });
        // align the first run with the device's advertising interval
        long elapsedTime = System.currentTimeMillis() - device.getLastSeen();
        // Advertisements are expected at whole intervals after the last sighting. With 37000 ms
        // elapsed at 16000 ms, 5000 ms is left over, so the next one is due in 11000 ms, and the
        // first check runs 2500 ms later. If only 2000 ms were left, the timer would wait a
        // further interval.
        long timeLeft = (long) temperatureInterval - elapsedTime % (long) temperatureInterval;
        if (timeLeft < timerLeadTime)
        {
            timeLeft += (long) temperatureInterval;
        }
        device.getTemperatureTimer().scheduleAtFixedRate(device.getTemperatureTask(), timeLeft + scanDelay, temperatureInterval);
    }

    /**
     * Reopens the scan timerLeadTime before each expected advertisement. The temperature timer may
     * later close it again when nothing needs catching.
     */
    private void startScanTimer(V200Device device)
    {
        device.setScanTimer(new Timer());
        device.setScanTask(new TimerTask()
        {
            public void run()
            {
                viLog.d(TAG, "Re-start scanning devices");
                // The task cancels itself in the background, where switchToBackground has already
                // left a continuous scan running.
                if (VDIBleThermometer.this.inBackground)
                {
                    this.cancel();
                }
                else
                {
                    VDIBleThermometer.this.startLeScan();
                }
            }
        });
        long elapsedTime = System.currentTimeMillis() - device.getLastSeen();
        long timeLeft = elapsedTime % (long) temperatureInterval;
        viLog.d(TAG, "leftTime = " + timeLeft);
        // This local variable shadows the scanDelay field, and the field is not changed. With
        // 37000 ms elapsed at a 16000 ms interval it is 11000, so the first scan starts at 8500 ms
        // and then repeats every 16000 ms.
        long scanDelay = (long) temperatureInterval - timeLeft;
        if (scanDelay < timerLeadTime)
        {
            scanDelay += (long) temperatureInterval;
        }
        viLog.d(TAG, device.getId() + " schedule next scan delay " + scanDelay);
        device.getScanTimer().scheduleAtFixedRate(device.getScanTask(), scanDelay - (long) timerLeadTime, temperatureInterval);
    }

    /**
     * Cancels only when updating is off, discovery is on or the app is in the background. Callers
     * set those flags before calling, and if they called it first nothing would be cancelled.
     */
    private void stopAllTimers()
    {
        viLog.d(TAG, "stopAllTimer() ");
        if ((!temperatureUpdating || discoveryActive || inBackground) && devices.size() > 0)
        {
            for (V200Device device : devices)
            {
                if (device.isActive())
                    cancelTimers(device);
            }
        }
    }

    /**
     * Cancelling and purging each Timer ends its thread. Clearing the references lets the next
     * startScanTimer or startTemperatureTimer install fresh ones. Every null check lets the method
     * run on a device that never had timers.
     */
    private void cancelTimers(V200Device device)
    {
        if (device.getScanTimer() != null)
        {
            device.getScanTimer().cancel();
            device.getScanTimer().purge();
            device.setScanTimer(null);
        }

        if (device.getScanTask() != null)
        {
            device.getScanTask().cancel();
            device.setScanTask(null);
        }

        if (device.getTemperatureTimer() != null)
        {
            device.getTemperatureTimer().cancel();
            device.getTemperatureTimer().purge();
            device.setTemperatureTimer(null);
        }

        if (device.getTemperatureTask() != null)
        {
            device.getTemperatureTask().cancel();
            device.setTemperatureTask(null);
        }
    }

    /**
     * In the background the per-device timers are replaced by one continuous scan, and the alarm
     * armed by the receiver restarts that scan.
     */
    private void switchToBackground()
    {
        viLog.d(TAG, "switchToBackGround");
        if (samsungRestricted) return;
        inBackground = true;
        if (temperatureUpdating)
        {
            stopAllTimers();
            startLeScan();
        }
    }

    /**
     * While discovery is active the scan is left running and no timers are started.
     * stopDeviceDiscovery restarts them later.
     */
    private void switchToForeground()
    {
        viLog.d(TAG, "switchToForeGround");
        if (samsungRestricted) return;
        inBackground = false;
        if (temperatureUpdating && !discoveryActive)
        {
            stopLeScan();
            startAllTimers();
        }
    }

    /**
     * Sets the shared timing for the next timers from the device type. NORMAL uses 16000 ms with a
     * 2500 ms lead, CACHED uses 12000 with 2500, and ENCRYPTED, or no type with a MAC, uses 8000
     * with 1500. Every case except the next one resets scanDelay to 2500.
     */
    private void applyDeviceTimings(VDIType.DEVICE_TYPE type, String mac)
    {
        if (type == VDIType.DEVICE_TYPE.NORMAL)
        {
            temperatureInterval = 16000;
            timerLeadTime = 2500;
        }
        else if (type == VDIType.DEVICE_TYPE.CACHED)
        {
            temperatureInterval = 12000;
            timerLeadTime = 2500;
        }
        else if (type == null && mac.isEmpty())
        {
            temperatureInterval = 4000;
            timerLeadTime = 1000;
            scanDelay = 1000;
            return;
        }
        else
        {
            temperatureInterval = 8000;
            timerLeadTime = 1500;
        }
        scanDelay = 2500;
    }

    /**
     * The lost-device check runs even where wake-up is unsupported. The scan restart below needs
     * background mode, updating and at least one paired device.
     */
    private void wakeUp()
    {
        viLog.d(TAG, "wake up");
        if (samsungRestricted) return;

        checkLostDevices();

        if (!wakeUpSupported) return;

        if (inBackground && temperatureUpdating)
        {
            boolean hasActiveDevice = false;
            if (devices.size() > 0)
            {
                for (V200Device device : devices)
                {
                    if (device.isActive())
                    {
                        hasActiveDevice = true;
                    }
                }
            }
            if (hasActiveDevice)
            {
                stopLeScan();
                startLeScan();
            }
        }
    }

    /**
     * Selects the pacing mode: exactly one paired device uses aligned timers, while zero or
     * several paired devices use a continuous scan and the alarm.
     */
    private boolean hasSingleDevice()
    {
        return getPDListLength() == 1;
    }

    /**
     * Reads a 16-bit field from hex characters 56 to 60 and stores it as the offset for this
     * serial number, which later readings pick up. An all-zero field stores nothing and the record
     * gets the 0.28 default.
     */
    private void readOffset(String sernum, String scanRecord, ChargerInfo energyRecord)
    {
        float offsetValue;
        if (!scanRecord.substring(56, 60).equals("0000"))
        {
            // inverted 16-bit value, values from 2^15 up are negative
            int xor = Integer.parseInt(scanRecord.substring(56, 60), 16) ^ 0xffff;
            if ((double) xor >= Math.pow(2.0D, 15.0D))
            {
                offsetValue = 0.0F - (float) ((double) xor - Math.pow(2.0D, 15.0D)) * 0.0001F;
            }
            else
            {
                offsetValue = (float) xor * 0.0001F;
            }

            viLog.i(TAG, "offset  value is " + offsetValue);
            CommonFunction.saveFloatPreferenceValue(sernum + "V200OffsetPrefix", offsetValue);
        }
        else
        {
            offsetValue = 0.28F;
        }

        energyRecord.setOffset(offsetValue);
    }

    /**
     * Both flags depend only on the build, so they are computed once when the object is
     * constructed.
     */
    private void detectDeviceQuirks()
    {
        String deviceMfg = Build.MANUFACTURER;
        if (deviceMfg.equalsIgnoreCase("samsung") && Build.VERSION.SDK_INT >= 23)
        {
            samsungRestricted = true;
        }

        if (Build.VERSION.SDK_INT > 23)
        {
            wakeUpSupported = true;
        }
        viLog.i(TAG, "device manufacturer is " + deviceMfg);
    }

    /**
     * Records a Connect sensor event. It is saved to the database, cached as the latest event for
     * the sensor, and stored in ConnectEventCache under the project and sensor ids. The cloud
     * registry is told only when cloudEnabled is set.
     */
    private void postConnectEvent(V200Device d)
    {
        CloudEvent ConnectEvent = (new CloudEvent()).setType("sensorEvent").setSensorId(d.getId()).setManual(1).
                setTimezone().setTimezoneName().setSubtype("Connect").
                setSubjectId((String) VitalClient.getInstance().getBuilder().getExtra("subjectId")).setRecordTime(System.currentTimeMillis());
        DatabaseManager.postCloudEventSave(ConnectEvent);
        SensorEventCache.put(d.getId(), ConnectEvent);
        ConnectEventCache.put(
                (String) VitalClient.getInstance().getBuilder().getExtra("projectId"),
                d.getId(),
                new ConnectEvent(
                        d.getId(),
                        CloudEvent.getConnectEventDeviceType(ConnectEvent.getSensorId()),
                        TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000,
                        TimeZone.getDefault().getID(),
                        (String) VitalClient.getInstance().getBuilder().getExtra("id"),
                        (String) VitalClient.getInstance().getBuilder().getExtra("tokenRequestId"),
                        System.currentTimeMillis())
        );
        if (cloudEnabled)
        {
            CloudRegistry.onDeviceConnected(d.getId());
        }
    }

    /**
     * Removal comes before the callback, so the listener already sees the device gone, its
     * Disconnect event posted, and updating stopped if no paired device remains.
     */
    private void handleDeviceLost(String deviceId)
    {
        removePDList(deviceId);
        listener.onDeviceLost(deviceId);
    }

    /**
     * Unlike postConnectEvent, this only saves and caches the event. It leaves ConnectEventCache
     * and the cloud registry unchanged.
     */
    private void postDisconnectRecord(V200Device device)
    {
        CloudEvent DisconnectEvent = (new CloudEvent()).setType("sensorEvent").setSensorId(device.getId()).setManual(1).
                setTimezone().setTimezoneName().setSubtype("Disconnect")
                .setSubjectId((String) VitalClient.getInstance().getBuilder().getExtra("subjectId")).setRecordTime(System.currentTimeMillis());
        DatabaseManager.postCloudEventSave(DisconnectEvent);
        SensorEventCache.put(device.getId(), DisconnectEvent);
    }

    /**
     * Case-insensitive match on id, returning the first device that is also paired.
     */
    private V200Device findActiveDevice(String deviceId)
    {
        if (devices.size() > 0)
        {
            for (int i = 0; i < devices.size(); ++i)
            {
                if (devices.get(i).getId().equalsIgnoreCase(deviceId)
                        && devices.get(i).isActive())
                {
                    return devices.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Same match as findActiveDevice but returns the list position, or -1 when the device is null,
     * not paired or the list is empty.
     */
    private int indexOfDevice(V200Device device)
    {
        if (devices != null && devices.size() > 0 && device != null)
        {
            for (int i = 0; i < devices.size(); ++i)
            {
                if (devices.get(i).getId().equalsIgnoreCase(device.getId())
                        && devices.get(i).isActive())
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Elapsed ms since the last sighting. A placeholder device with a last sighting of 0 gives the
     * whole epoch time, which counts as long lost.
     */
    private long elapsedSinceLastSeenMs(V200Device device)
    {
        return device != null ? System.currentTimeMillis() - device.getLastSeen() : -1;
    }

    /**
     * The offset is parsed and stored for every charger record, even one whose patch is not
     * paired. The listener hears about the charger only when its serial number matches a paired
     * device.
     */
    private void handleChargerInfo(BluetoothDevice device, String scanRecord, int rssi)
    {
        ChargerInfo energyRecord = ScanRecordParser.parseChargerInfo(scanRecord);
        viLog.d(TAG, energyRecord.toString());
        readOffset(energyRecord.getSerialNumber(), scanRecord, energyRecord);
        if (this.findActiveDevice(energyRecord.getSerialNumber()) != null)
        {
            energyRecord.setMac(device.getAddress());
            energyRecord.setRssi(rssi);
            listener.onChargerInfoUpdate(energyRecord);
        }
    }

    /**
     * Turns every "/" into "." before lookups in addPDList. New placeholder devices are stored
     * under the id as given.
     */
    private String normalizeId(String deviceId)
    {
        return deviceId.replace("/", ".");
    }

    /**
     * Registers a device seen during discovery if its signal reaches pairingRssi. Only the V2
     * signature and two service data values create devices, and any other record does nothing. V2
     * and CACHED devices already known to the cloud registry are paired at once; encrypted ones
     * need the keyed addPDList.
     */
    private void addDiscoveredDevice(BluetoothDevice device, int rssi, String scanRecord, String deviceId, String hardwareModel, String serviceData)
    {
        if (rssi < pairingRssi) return;

        viLog.d(TAG, "found device " + deviceId + ", address " + device.getAddress());
        V200Device newDevice = new V200Device(device.getAddress(), deviceId, System.currentTimeMillis());
        newDevice.setVersion(hardwareModel);
        DeviceInfo dInfo = new DeviceInfo(deviceId, device.getAddress(), rssi);

        // The V2 signature is tested before the service data, so a record carrying both is
        // registered as NORMAL.
        if (scanRecord.contains(ScanMarkers.V2_SIGNATURE))
        {
            newDevice.setDeviceType(VDIType.DEVICE_TYPE.NORMAL);
            dInfo.setDeviceType(VDIType.DEVICE_TYPE.NORMAL);
            devices.add(newDevice);
            devicesById.put(newDevice.getId(), newDevice);
            listener.onNewDeviceDiscovered(dInfo);
            if (cloudEnabled && CloudRegistry.isRegistered(deviceId))
            {
                this.addPDList(deviceId);
                this.startTemperatureUpdate();
            }
        }
        else
        {
            if (serviceData.equalsIgnoreCase("0918"))
            {
                newDevice.setRawData(scanRecord);
                newDevice.setDeviceType(VDIType.DEVICE_TYPE.ENCRYPTED);
                dInfo.setDeviceType(VDIType.DEVICE_TYPE.ENCRYPTED);
                devices.add(newDevice);
                devicesById.put(newDevice.getId(), newDevice);
                listener.onNewDeviceDiscovered(dInfo);
            }
            else
            {
                if (serviceData.equalsIgnoreCase("0c18"))
                {
                    newDevice.setRawData(scanRecord);
                    newDevice.setDeviceType(VDIType.DEVICE_TYPE.CACHED);
                    dInfo.setDeviceType(VDIType.DEVICE_TYPE.CACHED);
                    devices.add(newDevice);
                    devicesById.put(newDevice.getId(), newDevice);
                    listener.onNewDeviceDiscovered(dInfo);
                    if (cloudEnabled && CloudRegistry.isRegistered(deviceId))
                    {
                        this.addPDList(deviceId);
                        this.startTemperatureUpdate();
                    }
                }
            }
        }
    }

    /**
     * Applies the same loss rule as the temperature timer, but on alarm wake-ups when no timers
     * run. For example, a threshold of 2 at 8000 ms removes a device missing for 16000 ms or more.
     */
    private void checkLostDevices()
    {
        if (temperatureUpdating && devices.size() > 0)
        {
            for (V200Device d : devices)
            {
                if (d.isActive())
                {
                    long lastSeen = elapsedSinceLastSeenMs(d);
                    if (lastSeen == -1)
                    {
                        return;
                    }
                    else
                    {
                        int secs = (int) (lastSeen / (long) temperatureInterval);
                        if (lostThreshold > 0 && secs >= lostThreshold)
                        {
                            handleDeviceLost(d.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Two lowercase hex digits per byte, so 0x0A becomes "0a" and 255 becomes "ff". An empty array
     * gives "". Signatures, prefixes and service data are then matched on this text.
     */
    public String bytesToHex(byte[] bytes)
    {
        String ret = "";

        for (int i = 0; i < bytes.length; ++i)
        {
            String ch = Integer.toHexString(bytes[i] & 255);
            if (ch.length() == 1)
            {
                ch = "0" + ch;
            }

            ret = ret + ch;
        }

        return ret;
    }

    /**
     * On API 23 an idle-exempt exact alarm broadcasts wakeUpIntent after 120000 ms. On API 24 and
     * later an exact alarm calls the listener after 20000 ms; with a null Handler it runs on the
     * main thread. Below API 23 nothing is scheduled.
     */
    @TargetApi(23)
    public void startAlarm()
    {
        LogUtils.d(TAG, "startAlarm", new Object[0]);
        if (Build.VERSION.SDK_INT == 23)
        {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (long) (wakeUpDelayMinutes * 60 * 1000), wakeUpIntent);
        }
        else if (Build.VERSION.SDK_INT >= 24)
        {
            if (wakeUpListener == null)
            {
                wakeUpListener = new AlarmManager.OnAlarmListener()
                {
                    @Override
                    public void onAlarm()
                    {
                        VDIBleThermometer.this.handleWakeUpClock();
                    }
                };
            }
            // Setting the alarm with a listener that is already scheduled replaces the pending
            // alarm, so repeated startAlarm calls leave only one alarm pending.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 20000L, "WakeUpClock",
                    wakeUpListener, null);
        }
    }

    /**
     * Returns false when there is no adapter, when Bluetooth is off or when scan permission is
     * missing. Once the start call is made it returns true, and leScanning holds the adapter's
     * actual answer, so a refused start is tried again next time.
     */
    protected boolean startLeScan()
    {
        if (leScanning)
        {
            return true;
        }
        else if (bluetoothAdapter != null)
        {
            if (!bluetoothAdapter.isEnabled())
            {
                return false;
            }

            // From API 31 scanning needs the BLUETOOTH_SCAN runtime permission. Without it the
            // scan is not attempted.
            if (Build.VERSION.SDK_INT >= 31 && context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN)
                    != PackageManager.PERMISSION_GRANTED)
            {
                viLog.e(TAG, "no BLUETOOTH_SCAN permission");
                return false;
            }

            boolean status = bluetoothAdapter.startLeScan(leScanCallback);
            viLog.d(TAG, "attempt to start LE scan: " + status);
            leScanning = status;
            return true;
        }
        else
        {
            viLog.e(TAG, "null bluetooth adapter");
            return false;
        }
    }

    /**
     * Clears both alarm paths: the broadcast alarm by its PendingIntent and the listener alarm by
     * its listener, if one was ever created.
     */
    public void cancelAlarm()
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            alarmManager.cancel(wakeUpIntent);
        }
        if (Build.VERSION.SDK_INT >= 24 && wakeUpListener != null)
        {
            alarmManager.cancel(wakeUpListener);
        }
    }

    @SuppressLint("NewApi")
    protected void stopLeScan()
    {
        if (!leScanning)
        {
            return;
        }

        if (bluetoothAdapter != null)
        {
            viLog.d(TAG, "attempt to stop LE scan");
            // With Bluetooth off there is no scan to stop, so the flag is simply cleared and the
            // next startLeScan can begin fresh.
            if (!bluetoothAdapter.isEnabled())
            {
                leScanning = false;
                return;
            }
            if (Build.VERSION.SDK_INT >= 31 && context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN)
                    != PackageManager.PERMISSION_GRANTED)
            {
                viLog.e(TAG, "no BLUETOOTH_SCAN permission");
                return;
            }
            bluetoothAdapter.stopLeScan(leScanCallback);
            leScanning = false;
        }
    }

    /**
     * The same callback instance is passed to both startLeScan and stopLeScan, so the adapter can
     * match the stop to the running scan.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
        {
            onScanRecord(device, rssi, scanRecord);
        }
    };

    /**
     * Pairs a device by id. Null or empty ids, encrypted devices and known devices of any other
     * unhandled type return false. A CACHED device must verify first. A NORMAL device is marked
     * connected. An unknown id gets a placeholder. Each success replays the best known reading and
     * posts a Connect event.
     */
    @Override
    public boolean addPDList(String deviceId)
    {
        V200Device device;
        boolean parseRes;
        if (null != deviceId && !deviceId.isEmpty())
        {
            if ((device = findDevice(normalizeId(deviceId))) != null && device.getDeviceType() == VDIType.DEVICE_TYPE.ENCRYPTED)
            {
                return false;
            }
            else
            {
                if (null != device)
                {
                    if (device.getDeviceType() == VDIType.DEVICE_TYPE.CACHED)
                    {
                        device.reset();
                        // Verification uses the raw record already stored by onScanRecord. No
                        // listener is passed, so nothing is emitted during the check.
                        parseRes = device.verifyCachedDevice(null, -60, null);
                        if (parseRes)
                        {
                            device.setPassword("on2f1tu8");
                            device.setConnected(true);
                            viLog.d(TAG, "addPDList cached device true");
                            // Replay rule: a last frame whose serial equals the requested id is
                            // sent as a cached real temperature. Otherwise the TemperatureInfo
                            // from latestTemperatures is sent, if there is one. This comparison is
                            // case-sensitive, while findDevice matches ids case-insensitively.
                            if (device.getLastFrame() == null)
                            {
                                if (latestTemperatures.get(device.serialNumber) != null)
                                {
                                    listener.onTemperatureUpdated(latestTemperatures.get(device.serialNumber));
                                }
                            }
                            else
                            {
                                if (device.getLastFrame().getSerialNumber().equals(deviceId))
                                {
                                    listener.onCachedRealTemperatureUpdated(device.getLastFrame());
                                }
                                else
                                {
                                    if (latestTemperatures.get(device.serialNumber) != null)
                                    {
                                        listener.onTemperatureUpdated(latestTemperatures.get(device.serialNumber));
                                    }
                                }
                            }

                            postConnectEvent(device);
                        }
                        else
                        {
                            viLog.d(TAG, "addPDList cached device verification false!");
                            viLog.d(TAG, "addPDList device false!");
                            return false;
                        }
                    }
                    else
                    {
                        if (device.getDeviceType() == VDIType.DEVICE_TYPE.NORMAL)
                        {
                            device.setConnected(true);
                            viLog.d(TAG, "addPDList normal device true");
                            if (device.getLastFrame() == null)
                            {
                                if (latestTemperatures.get(device.serialNumber) != null)
                                {
                                    listener.onTemperatureUpdated(latestTemperatures.get(device.serialNumber));
                                }
                            }
                            else
                            {
                                if (device.getLastFrame().getSerialNumber().equals(deviceId))
                                {
                                    listener.onCachedRealTemperatureUpdated(device.getLastFrame());
                                }
                                else
                                {
                                    if (latestTemperatures.get(device.serialNumber) != null)
                                    {
                                        listener.onTemperatureUpdated(latestTemperatures.get(device.serialNumber));
                                    }
                                }
                            }

                            postConnectEvent(device);
                        }
                        else
                        {
                            viLog.d(TAG, "addPDList device false!");
                            return false;
                        }
                    }
                }
                else
                {
                    // The placeholder has an empty MAC and a last sighting of 0 until an
                    // advertisement arrives. onScanRecord then fills in the MAC from the first
                    // matching record.
                    device = new V200Device("", deviceId, 0L);
                    device.setConnected(true);
                    devices.add(device);
                    devicesById.put(deviceId, device);
                    viLog.d(TAG, "addPDList true");
                    if (latestTemperatures.get(deviceId) != null)
                    {
                        listener.onTemperatureUpdated(latestTemperatures.get(deviceId));
                    }

                    postConnectEvent(device);
                }

                return true;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Pairs a known non-NORMAL device with an 8-character key. CACHED devices are verified from
     * their stored record, and the key is kept only as the password. Other types must parse with
     * the key. Unknown ids, NORMAL devices and keys of any other length return false, and no
     * placeholder is created.
     */
    @Override
    public boolean addPDList(String deviceId, String key)
    {
        viLog.d(TAG, "Add PDList security" + deviceId);
        V200Device device;
        boolean parseRes;

        if (null != deviceId && !deviceId.isEmpty())
        {
            if ((device = this.findDevice(this.normalizeId(deviceId))) != null && device.getDeviceType() != VDIType.DEVICE_TYPE.NORMAL)
            {
                if (key.length() != 8)
                {
                    return false;
                }
                else
                {
                    // The device is reset before verification, so a failed attempt leaves it reset
                    // and not connected.
                    device.reset();
                    if (device.getDeviceType() == VDIType.DEVICE_TYPE.CACHED)
                    {
                        parseRes = device.verifyCachedDevice(null, -60, null);
                    }
                    else
                    {
                        parseRes = device.parseWithKey(key);
                    }

                    if (parseRes)
                    {
                        device.setPassword(key);
                        device.setConnected(true);
                        if (device.getLastFrame() == null)
                        {
                            if (this.latestTemperatures.get(device.serialNumber) != null)
                            {
                                this.listener.onTemperatureUpdated(this.latestTemperatures.get(device.serialNumber));
                            }
                        }
                        else
                        {
                            if (device.getLastFrame().getSerialNumber().equals(deviceId))
                            {
                                this.listener.onCachedRealTemperatureUpdated(device.getLastFrame());
                            }
                            else
                            {
                                if (this.latestTemperatures.get(device.serialNumber) != null)
                                {
                                    this.listener.onTemperatureUpdated(this.latestTemperatures.get(device.serialNumber));
                                }
                            }
                        }

                        this.postConnectEvent(device);
                    }
                    else
                    {
                        viLog.d(TAG, "addPDList " + parseRes);
                        return false;
                    }
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }

        return true;
    }

    /**
     * The alarm is cancelled, the receiver removed and the scan stopped while context and adapter
     * are still set. After this the context is null, so the instance cannot scan again.
     */
    @Override
    public void destroy()
    {
        viLog.d(TAG, "destroy");
        cancelAlarm();
        if (stateReceiver != null && context != null)
        {
            this.context.unregisterReceiver(this.stateReceiver);
        }

        stopLeScan();
        listener = null;
        context = null;
        bluetoothAdapter = null;

        if (devices != null)
        {
            for (V200Device device : devices)
            {
                device.reset();
            }
            devices.clear();
        }

        // Devices are reset through the map as well, because the list has just been cleared and
        // the map can still hold devices that removePDList took out of the list.
        Iterator<String> iterator = devicesById.keySet().iterator();

        while (iterator.hasNext())
        {
            String key = iterator.next();
            devicesById.get(key).reset();
        }

        devicesById.clear();
    }

    /**
     * Matches any known device by id, paired or not, ignoring case, and returns the first match or
     * null.
     */
    public V200Device findDevice(String deviceId)
    {
        if (devices != null && devices.size() > 0)
        {
            for (int i = 0; i < devices.size(); ++i)
            {
                if (devices.get(i).getId().equalsIgnoreCase(deviceId))
                {
                    return devices.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Checks location permission first: coarse from API 23, and fine as well above API 28. Both
     * failures are reported as SYSTEM_LOCATION_NOT_ENABLED. This is also the only place the
     * adapter is obtained, so it must run before any scan can start.
     */
    @Override
    @SuppressLint("NewApi")
    public VDIType.CHECKBLE_STATUS_TYPE checkBle()
    {
        viLog.d(TAG, "enableBLE() called ");
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 23)
        {
            if (context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            {
                return VDIType.CHECKBLE_STATUS_TYPE.SYSTEM_LOCATION_NOT_ENABLED;
            }
            if (sdk > 28 && context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            {
                return VDIType.CHECKBLE_STATUS_TYPE.SYSTEM_LOCATION_NOT_ENABLED;
            }
        }

        // After destroy the context is null, so the adapter stays null and the result is
        // SYSTEM_NOT_SUPPORT_BLE.
        bluetoothAdapter = context != null
                ? ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                : null;
        if (bluetoothAdapter == null)
        {
            return VDIType.CHECKBLE_STATUS_TYPE.SYSTEM_NOT_SUPPORT_BLE;
        }
        if (!bluetoothAdapter.isEnabled())
        {
            return VDIType.CHECKBLE_STATUS_TYPE.SYSTEM_BLE_NOT_ENABLED;
        }
        return VDIType.CHECKBLE_STATUS_TYPE.RESULT_OK;
    }

    @Override
    public int getLostThreshold()
    {
        viLog.d(TAG, "getLostThreshold() ");
        return lostThreshold;
    }

    @Override
    public int getPDListLength()
    {
        int count = 0;
        if (devices.size() > 0)
        {
            for (V200Device device : devices)
            {
                if (device.isActive())
                {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int getPairingRssi()
    {
        viLog.d(TAG, "getPairingRssi() called");
        return pairingRssi;
    }

    @Override
    public ArrayList<String> iteratePDList()
    {
        ArrayList<String> results = new ArrayList<String>();

        if (devices.size() > 0)
        {
            Iterator<V200Device> it = devices.iterator();
            while (it.hasNext())
            {
                V200Device device = it.next();
                if (device.isActive())
                {
                    results.add(device.getId());
                }
            }
        }

        return results;
    }

    @Override
    public void purgePDList()
    {
        viLog.d(TAG, "purgePDList() ");

        if (devices.size() > 0)
        {
            for (V200Device device : devices)
            {
                device.reset();
            }
            devices.clear();
        }

        if (devicesById.size() > 0)
        {
            Iterator<String> iterator = devicesById.keySet().iterator();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                devicesById.get(key).reset();
            }

            devicesById.clear();
        }
    }

    @Override
    public boolean removePDList(String deviceId)
    {
        viLog.d(TAG, "removePDList " + deviceId);

        if (devices.size() > 0)
        {
            for (V200Device device : devices)
            {
                if (device.getId().equalsIgnoreCase(deviceId))
                {
                    device.reset();
                    devices.remove(device);
                    postDisconnectRecord(device);

                    if (temperatureUpdating)
                    {
                        if (getPDListLength() > 0)
                        {
                            temperatureUpdating = true;
                        }
                        else
                        {
                            temperatureUpdating = false;
                            stopLeScan();
                        }
                    }

                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void resume()
    {
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung") && android.os.Build.VERSION.SDK_INT >= 23)
        {
            suspended = false;
        }
    }

    @Override
    public void setListener(VDICommonBleListener listener)
    {
        viLog.d(TAG, "setListener: ");
        this.listener = listener;
    }

    @Override
    public void setLostThreshold(int lostThreshold)
    {
        viLog.d(TAG, "setLostThreshold() ");
        this.lostThreshold = lostThreshold;
    }

    @Override
    public void setPairingRssi(int pairRssi)
    {
        viLog.d(TAG, "setPairRssiThreshold: " + pairRssi);
        this.pairingRssi = pairRssi;
    }

    @Override
    public void startDeviceDiscovery()
    {
        viLog.d(TAG, "startDeviceDiscovery() ");

        if (!discoveryActive)
        {
            discoveryActive = true;

            if (hasSingleDevice())
            {
                stopAllTimers();
            }

            startLeScan();
        }
    }

    @Override
    public void startTemperatureUpdate()
    {
        viLog.d(TAG, "startTemperatureUpdate() ");

        if (!temperatureUpdating)
        {
            temperatureUpdating = true;
            if (hasSingleDevice())
            {
                if (devices != null && devices.size() > 0)
                {
                    for (V200Device device : devices)
                    {
                        if (device.isActive())
                        {
                            applyDeviceTimings(device.getDeviceType(), device.getMac());
                            long now = System.currentTimeMillis();
                            long last = device.getLastSeen();
                            long pastSeen = now - last;
                            // The current time minus the remainder is the moment of the most
                            // recent expected advertisement. For example, 37000 ms elapsed at
                            // 16000 ms gives a remainder of 5000, so the device is advanced to
                            // 5000 ms ago.
                            long scanTime = pastSeen % (long) VDIBleThermometer.temperatureInterval;
                            device.advanceTime(now - scanTime);
                        }
                    }
                }

                startAllTimers();
                if (inBackground)
                {
                    // The flag is cleared so that switchToBackground runs again: it sets the flag,
                    // cancels the timers just started and falls back to a continuous scan.
                    inBackground = false;
                    switchToBackground();
                }
            }
            else
            {
                startAlarm();
                startLeScan();
            }
        }
    }

    @Override
    public void stopDeviceDiscovery()
    {
        viLog.d(TAG, "stopDeviceDiscovery() ");
        if (discoveryActive)
        {
            discoveryActive = false;
            stopLeScan();
            if (hasSingleDevice())
            {
                startAllTimers();
            }
        }
    }

    @Override
    public void stopTemperatureUpdate()
    {
        viLog.d(TAG, "stopTemperatureUpdate() ");

        if (temperatureUpdating)
        {
            temperatureUpdating = false;
            if (hasSingleDevice())
            {
                stopAllTimers();
            }
            else
            {
                cancelAlarm();
                stopLeScan();
            }
        }
    }

    @Override
    public void suspend()
    {
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung") && android.os.Build.VERSION.SDK_INT >= 23)
        {
            suspended = true;
        }
    }

    /**
     * The record is handled as text. Anything over 62 hex characters (31 bytes) is cut, and
     * anything shorter is dropped, so every fixed offset below is in range. Service data is hex
     * characters 10 to 14.
     */
    protected void onScanRecord(BluetoothDevice device, int rssi, byte[] mScanRecord)
    {
        String macAddress = device.getAddress();
        String scanRecord = bytesToHex(mScanRecord);
        if (scanRecord.length() > 62)
        {
            scanRecord = scanRecord.substring(0, 62);
        }
        else if (scanRecord.length() < 62)
        {
            return;
        }
        String serviceData = scanRecord.substring(10, 14);

        // A record is kept if it carries any of the three signatures, or if it starts with the
        // fixed prefix and has one of the three accepted service data values.
        if (!scanRecord.contains(ScanMarkers.V2_SIGNATURE) && !scanRecord.contains(ScanMarkers.LEGACY_SIGNATURE) &&
                !scanRecord.contains(ScanMarkers.CHARGER_SIGNATURE) && (!scanRecord.startsWith("0201040303") ||
                (!serviceData.equalsIgnoreCase("0918") &&
                        !serviceData.equalsIgnoreCase("0a18") &&
                        !serviceData.equalsIgnoreCase("0c18"))))
            return;

        viLog.d(TAG, "scanRecord = " + scanRecord + ", address " + device.getAddress());
        String serialNumber;
        String model;
        // The serial location depends on the format. Prefixed records use characters 18 to 26, V2
        // records use 48 to 56, and legacy records join three separate slices. Records matched
        // only by the charger signature get an empty serial.
        if (scanRecord.startsWith("0201040303"))
        {
            String rawSerialNumber = scanRecord.substring(18, 26);
            serialNumber = ScanRecordParser.parseSerial(rawSerialNumber, false);
            model = "";
        }
        else if (scanRecord.contains(ScanMarkers.V2_SIGNATURE))
        {
            serialNumber = ScanRecordParser.parseSerial(scanRecord.substring(48, 56), true);
            model = "V2.0";
        }
        else if (scanRecord.contains(ScanMarkers.LEGACY_SIGNATURE))
        {
            String rawSerLow = scanRecord.substring(20, 22);
            String rawSerHigh = scanRecord.substring(26, 30);
            String rawSerialNumber = rawSerLow + rawSerHigh + scanRecord.substring(32, 34);
            serialNumber = ScanRecordParser.parseSerial(rawSerialNumber, false);
            model = "";
        }
        else
        {
            serialNumber = "";
            model = "";
        }

        // Charger records end here. They never update patch devices or create new ones.
        if (scanRecord.contains(ScanMarkers.CHARGER_SIGNATURE))
        {
            this.handleChargerInfo(device, scanRecord, rssi);
        }
        else
        {
            boolean have_new_alias = false;

            // Only during discovery, and only for the kinds addDiscoveredDevice accepts, is an
            // unseen serial registered. A serial already in the list, ignoring case, is skipped.
            if (this.discoveryActive && (scanRecord.contains(ScanMarkers.V2_SIGNATURE) ||
                    serviceData.equalsIgnoreCase("0918") ||
                    serviceData.equalsIgnoreCase("0c18")))
            {
                if (devices.size() == 0)
                {
                    this.addDiscoveredDevice(device, rssi, scanRecord, serialNumber, model, serviceData);
                }
                else
                {
                    have_new_alias = true;

                    for (V200Device existDevice : devices)
                    {
                        if (existDevice.getId().equalsIgnoreCase(serialNumber))
                        {
                            have_new_alias = false;
                        }
                    }

                    if (have_new_alias)
                    {
                        this.addDiscoveredDevice(device, rssi, scanRecord, serialNumber, model, serviceData);
                    }
                }
            }

            // Devices are looked up by the serial exactly as parsed. Anything not registered by
            // discovery or addPDList stops here.
            V200Device existDevice = this.findDevice(serialNumber);
            if (null == existDevice)
            {
                viLog.d(TAG, "found exist device null, do not try to set second mac ");
                return;
            }

            boolean parseSuccess = false;
            // Encrypted records are parsed with the stored password. Compensation records are
            // handed whole to the device and stop early, before MAC and temperature handling.
            // Cached records are verified with the listener, and the device's time is then
            // advanced to now.
            if (serviceData.equalsIgnoreCase("0918"))
            {
                existDevice.setRawData(scanRecord);
                parseSuccess = existDevice.parseWithPassword();
                existDevice.setDeviceType(VDIType.DEVICE_TYPE.ENCRYPTED);
            }
            else if (serviceData.equalsIgnoreCase("0a18"))
            {
                existDevice.handleCompensation(scanRecord, macAddress, rssi, this.listener);
                existDevice.setDeviceType(VDIType.DEVICE_TYPE.ENCRYPTED);
                return;
            }
            else if (serviceData.equalsIgnoreCase("0c18"))
            {
                existDevice.setRawData(scanRecord);
                parseSuccess = existDevice.verifyCachedDevice(macAddress, rssi, this.listener);
                existDevice.advanceTime(System.currentTimeMillis());
                existDevice.setDeviceType(VDIType.DEVICE_TYPE.CACHED);
            }
            else
            {
                int counter;
                String targetStr;
                if (scanRecord.contains(ScanMarkers.V2_SIGNATURE))
                {
                    // The counter byte and the 16-bit ambient field are bit-inverted. For example,
                    // "fe" gives a counter of 1, and "ffec" inverts to 19, which at 0.0625 gives
                    // 1.1875.
                    counter = Integer.parseInt(scanRecord.substring(56, 58), 16) ^ 255;
                    existDevice.setTimeCounter(counter);
                    targetStr = scanRecord.substring(58, 62);
                    existDevice.setAmbientTemp((float) (Integer.parseInt(targetStr, 16) ^ 0xffff) * 0.0625F);
                }
                else if (scanRecord.contains(ScanMarkers.LEGACY_SIGNATURE))
                {
                    counter = Integer.parseInt(scanRecord.substring(54, 56), 16) ^ 255;
                    existDevice.setTimeCounter(counter);
                    targetStr = scanRecord.substring(50, 54);
                    existDevice.setAmbientTemp((float) (Integer.parseInt(targetStr, 16) ^ 0xffff) * 0.0625F);
                }
                existDevice.setDeviceType(VDIType.DEVICE_TYPE.NORMAL);
                parseSuccess = true;
            }

            if (!parseSuccess)
                return;

            // The first MAC seen becomes the primary, and the first different one becomes the
            // second MAC. After that the pair is fixed. For example, after A and then B, a third
            // address C is ignored.
            if (!existDevice.hasSecondMac())
            {
                if (existDevice.getMac().length() == 0)
                {
                    existDevice.setMac(macAddress);
                }

                if (!existDevice.getMac().equalsIgnoreCase(macAddress))
                {
                    existDevice.setSecondMac(macAddress);
                    viLog.d(TAG, "set " + serialNumber + " second mac " + macAddress);
                }
            }

            // When updating is off or the list is empty, the reading is only cached for a later
            // addPDList replay.
            if (!this.temperatureUpdating || devices.size() == 0)
            {
                this.updateCachedTemperature(serialNumber, serviceData, rssi, macAddress);
                return;
            }

            V200Device activeDevice = this.findActiveDevice(serialNumber);

            if (activeDevice == null)
            {
                this.updateCachedTemperature(serialNumber, serviceData, rssi, macAddress);
                viLog.d(TAG, "found  device null, do not temperature update ");
                return;
            }

            // The same 2-second filter as updateCachedTemperature, so rapid repeats of one
            // advertisement produce one reading. Cached records are excluded, because
            // verifyCachedDevice reports them itself.
            long lastSeenInSeconds = (System.currentTimeMillis() - activeDevice.getLastSeen()) / 1000;
            if (lastSeenInSeconds > 2 && !serviceData.equalsIgnoreCase("0c18"))
            {
                float adjustedTemp;
                float manualOffset = CommonFunction.getFloatPreferenceValue(activeDevice.getId() + "V200OffsetPrefix", 0.28F);
                if(manualOffset != 0.28f) activeDevice.setOffset(manualOffset);
                adjustedTemp = activeDevice.getTemperature() + activeDevice.getOffset();
                TemperatureInfo tempInfo = new TemperatureInfo(serialNumber, adjustedTemp, activeDevice.getBattery());
                tempInfo.setMac(macAddress);
                tempInfo.setRssi(rssi);
                tempInfo.setPatchFirmware(activeDevice.getFirmware());

                // A zero reading is still sent and uploaded with NORMAL status, but it is not
                // added to the history and does not trigger notifyTemperatureChanged.
                if (activeDevice.getTemperature() == 0.0F)
                {
                    tempInfo.setDisplayTemperature(0.0F);
                    tempInfo.setRawTemperature(0.0F);
                    tempInfo.setTemperatureStatus(VDIType.TEMPERATURE_STATUS.NORMAL);
                    this.listener.onTemperatureUpdated(tempInfo);

                    activeDevice.uploadVitalData(
                            tempInfo.getMac(),
                            tempInfo.getSerialNumber(),
                            System.currentTimeMillis(),
                            System.currentTimeMillis(),
                            tempInfo.getRawTemperature(),
                            tempInfo.getDisplayTemperature(),
                            tempInfo.getPatchFirmware(),
                            tempInfo.getRssi(),
                            tempInfo.getPatchBattery(),
                            false,
                            tempInfo.getTemperatureStatus()
                    );
                }
                else
                {
                    // Recording comes first, then display value and status are read, then the
                    // reading is sent and uploaded, and finally notifyTemperatureChanged runs.
                    activeDevice.recordTemperature(activeDevice.getTemperature(), System.currentTimeMillis());
                    float displayTemp = activeDevice.toDisplayTemperature(activeDevice.getTemperature());
                    tempInfo.setDisplayTemperature(displayTemp);
                    tempInfo.setTemperatureStatus(activeDevice.getTemperatureStatus());
                    this.listener.onTemperatureUpdated(tempInfo);

                    activeDevice.uploadVitalData(
                            tempInfo.getMac(),
                            tempInfo.getSerialNumber(),
                            System.currentTimeMillis(),
                            System.currentTimeMillis(),
                            tempInfo.getRawTemperature(),
                            tempInfo.getDisplayTemperature(),
                            tempInfo.getPatchFirmware(),
                            tempInfo.getRssi(),
                            tempInfo.getPatchBattery(),
                            false,
                            tempInfo.getTemperatureStatus()
                    );

                    activeDevice.notifyTemperatureChanged(serialNumber, displayTemp, this.listener);
                }
            }

            // In single-device foreground mode every accepted record, including those filtered as
            // repeats, stops the scan and rebuilds both timers from this sighting. The next scan
            // then opens just before the next expected advertisement.
            if (this.hasSingleDevice() && !discoveryActive && !inBackground)
            {
                viLog.d(VDIBleThermometer.TAG, "mIsBackground = false");
                this.stopLeScan();
                this.cancelTimers(activeDevice);
                this.startScanTimer(activeDevice);
                this.startTemperatureTimer(activeDevice);
            }
        }
    }
}
