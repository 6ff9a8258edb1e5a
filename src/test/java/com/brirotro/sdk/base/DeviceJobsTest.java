/*
 * Tests the SDK end to end under Robolectric: simulated BLE peripherals answer the SDK's GATT
 * traffic while the test drives DeviceHub or VitalClient and inspects what reaches its listeners.
 * Each device test follows the same order: build the simulated peripheral, make a Device with its
 * DeviceModel, register a data receiver and connect through the connect helper, then await a
 * subscription, readiness or an error before making the peripheral measure. The await helper
 * advances the main looper while real time passes, so SDK worker threads and main-looper callbacks
 * both progress. VitalClient, DeviceHub, BleManager and BleDeviceManager are reached through
 * getInstance, so their state can outlive a single test; stopSdkOfEarlierTest tears that state
 * down by reflection before a test re-initialises the SDK. The licence tests check that unlicensed
 * calls fail with 3401 and that a watch neither scans nor connects.
 */
package com.brirotro.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.connect.ConnectResumeStrategy;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.common.ble.BleDeviceManager;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.device.sig.glucose.BleSigGlucoseConstants;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.brirotro.sdk.ble.BluetoothScanListener;
import com.brirotro.sdk.common.ble.scan.ScanOptions;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.device.sig.bp.BleSigBPConstants;
import com.brirotro.sdk.model.SampleData;

import stubs.devices.StandInAojOximeter;
import stubs.devices.StandInBloodPressureMonitor;
import stubs.devices.StandInEcgPatch;
import stubs.devices.StandInGlucoseMeter;
import stubs.devices.StandInPulseOximeter;

/** Device jobs run from DeviceHub against stand-in devices behind Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    private Application app;

    /**
     * Runs before every test. It grants the three runtime permissions, declares the BLE feature
     * and switches the shadowed adapter on before VitalClient.init runs, so all of these are in
     * place when the SDK starts.
     */
    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        VitalClient.getInstance().init(app, new VitalClient.Builder());
    }

    /**
     * Stops the SDK that an earlier test started. The receivers it registered went with that test's
     * application, so its BLE links are dropped, not unregistered, before VitalClient.destroy.
     */
    public static void stopSdkOfEarlierTest() throws ReflectiveOperationException {
        // Both fields are private, so they are reached by reflection. If either field is renamed
        // in the SDK, this throws NoSuchFieldException and the calling test fails.
        Field context = BleManager.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(BleManager.getInstance(), null);
        Field masters = BleDeviceManager.class.getDeclaredField("masters");
        masters.setAccessible(true);
        Map<?, ?> links = (Map<?, ?>) masters.get(BleDeviceManager.getInstance());
        // Each link is taken off the event bus before the map is emptied, because after clear()
        // nothing refers to them any more. destroy runs last, on the emptied map.
        links.values().forEach(EventBusHelper::unregister);
        links.clear();
        VitalClient.getInstance().destroy();
    }

    /**
     * Polls done until it holds or the deadline passes, and returns the same way in both cases
     * without failing. Each caller follows it with assertions, so a timeout shows up as a wrong
     * count or a non-empty error list.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The shadowed clock follows real time, so worker threads and main-looper timeouts keep
        // their order; at most 20 s.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs main-looper tasks due within the next 10 ms; the sleep then gives worker
            // threads real time. Without the idling, callbacks posted to the main looper would not
            // run while the test thread waits here.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * Builds a local time at the given hour and minute on one fixed day. Seconds and milliseconds
     * are cleared so that two calls with the same arguments give equal getTimeInMillis; the tests
     * compare that value with time stamps that reach the receivers. For example, at(8, 5) is
     * 08:05:00.000.
     */
    static Calendar at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 14, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** On connect the glucose master asks the meter (RACP) for its records. */
    @Test
    public void glucoseMeterRecordsReachTheDataReceiver() throws Exception {
        // The meter holds two readings before any connection. The test requests nothing after
        // connect, so both must arrive through the master's own request on connect.
        StandInGlucoseMeter meter = new StandInGlucoseMeter("C0:11:22:33:44:55", "GM-100");
        meter.store(new StandInGlucoseMeter.Reading(1, at(8, 5), 104));
        meter.store(new StandInGlucoseMeter.Reading(2, at(12, 40), 132));

        Device device = new Device(meter.getAddress(), "GM-100", -60);
        device.setModel(DeviceModel.BleSig_Glucose);
        List<String> errors = new ArrayList<>();
        List<Map<String, Object>> records = connect(device, errors);
        // Stops at two records or at the first error, whichever comes first.
        await(() -> records.size() == 2 || !errors.isEmpty());

        assertTrue(errors.toString(), errors.isEmpty());
        assertEquals(2, records.size());
        // Records keep the meter's order: index 0 is sequence 1 taken at 08:05, index 1 is
        // sequence 2 at 12:40.
        assertEquals(1, records.get(0).get(BleSigGlucoseConstants.DataKeys.sequenceNumber));
        // 104 mg/dL is 0.00104 kg/L
        assertEquals(0.00104f, (Float) records.get(0).get(BleSigGlucoseConstants.DataKeys.glucose), 1e-7f);
        assertEquals(at(12, 40).getTimeInMillis(), records.get(1).get(BleSigGlucoseConstants.DataKeys.time));
        assertTrue(DeviceHub.getInstance().isDeviceReady(device));
    }

    /** Behind the licence: without the vendor's licence file VitalClient answers 3401. */
    @Test
    public void scanAndConnectAnswer3401WithoutLicence() {
        // Both codes are asserted straight after the calls, with no await. So each listener must
        // be called inside startScan and connect themselves, and the scan error must come first.
        List<Integer> codes = new ArrayList<>();
        VitalClient.getInstance().startScan(new ScanOptions.Builder().build(), new BluetoothScanListener() {
            @Override public void onDeviceFound(Device device) { }
            @Override public void onError(int code, String msg) { codes.add(code); }
        });
        VitalClient.getInstance().connect(new Device("C0:11:22:33:44:55", "GM-100", -60), new BleConnectOptions.Builder().build(),
                new BluetoothConnectListener() {
                    @Override public void onError(Device d, int code, String msg) { codes.add(code); }
                });
        assertEquals(List.of(3401, 3401), codes);
    }

    /** Behind the licence: without it, startWatch with auto-connect starts no scan and connects nothing. */
    @Test
    public void startWatchScansAndConnectsNothingWithoutLicence() throws Exception {
        // a caller's start with a short resume check, so that a watch would scan within the test
        stopSdkOfEarlierTest();
        // Re-initialises VitalClient with its own ConnectResumeStrategy. The init from setUp was
        // torn down just before by stopSdkOfEarlierTest.
        VitalClient.getInstance().init(app, new VitalClient.Builder()
                .setConnectResumeStrategy(new ConnectResumeStrategy().setCheckInterval(100)));
        StandInBloodPressureMonitor bpm = new StandInBloodPressureMonitor("C0:11:22:33:44:57", "BPM-7", "BPM-7");
        Device device = new Device(bpm.getAddress(), "BP_BPM-7", -60);
        device.setModel(DeviceModel.BleSig_BP);
        List<Map<String, Object>> records = new ArrayList<>();
        // A receiver is registered and auto-connect is asked for, so any data from an unlicensed
        // connection would land in records.
        VitalClient.getInstance().registerDataReceiver(device, dataReceiver(records::add));
        VitalClient.getInstance().startWatch(device, new BleConnectOptions.Builder().setAutoConnect(true).build());
        // The condition depends only on the clock, so await runs the whole second while idling the
        // main looper. Only then are scans, subscription and records checked.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);

        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertFalse(bpm.isSubscribed(StandInBloodPressureMonitor.BPM));
        assertTrue(records.isEmpty());
        // Tears down this instance, which was built with the short check interval, so later tests
        // do not inherit it.
        VitalClient.getInstance().destroy();
    }

    /** Advertisements become devices with the model and display name the SDK derives. */
    @Test
    public void scanNamesAndClassifiesAdvertisingDevices() throws Exception {
        List<Device> found = new ArrayList<>();
        // The SDK holds the listener weakly, as an app holds its own: the test keeps it until the scan stops.
        BluetoothScanListener listener = found::add;
        // idleMainLooper runs any work posted to the main looper before the registered scan
        // callbacks are read.
        DeviceHub.getInstance().startScan(new ScanOptions.Builder().setTimeout(5000).build(), listener);
        ShadowLooper.idleMainLooper();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // Copies the shadow's callbacks, so later changes to its collection do not change this
        // list.
        List<ScanCallback> callbacks = new ArrayList<>(shadowOf(scanner).getScanCallbacks());
        assertEquals(1, callbacks.size());
        // All three advertisements go into the one SDK callback. found should receive two devices,
        // in the order advertised; the headphones must be dropped.
        advertise(callbacks.get(0), "C0:11:22:33:44:55", "GM-100", 0x1808);   // glucose service
        advertise(callbacks.get(0), "D0:11:22:33:44:66", "AOJ-70B", 0);      // AOJ oximeter by name
        advertise(callbacks.get(0), "E0:11:22:33:44:77", "Headphones", 0);   // not supported
        await(() -> found.size() == 2);
        // Stops the scan with the same listener object it was started with.
        DeviceHub.getInstance().stopScan(listener);

        assertEquals(2, found.size());
        // Display names are built from the advertisement: GL_ plus the advertised name for the
        // glucose meter. For the AOJ oximeter they are O2_, the name, and the address with its
        // colons removed.
        assertEquals("GL_GM-100", found.get(0).getName());
        assertEquals(DeviceModel.BleSig_Glucose, found.get(0).getModel());
        assertEquals("O2_AOJ-70B_D01122334466", found.get(1).getName());
        assertEquals(DeviceModel.AOJ_O2, found.get(1).getModel());
    }

    /** A data receiver that hands each data map on and ignores the status callbacks. */
    public static DataReceiveListener dataReceiver(Consumer<Map<String, Object>> onData) {
        return new DataReceiveListener() {
            @Override public void onReceiveData(Device d, Map<String, Object> data) { onData.accept(data); }
            @Override public void onLeadStatusChange(Device d, boolean leadOn) { }
            @Override public void onBatteryChange(Device d, Map<String, Object> batteryState) { }
            @Override public void onFlashUploadFinish(Device d) { }
            @Override public void onFlashStatusChange(Device d, int flashStatus) { }
            @Override public void onDeviceInfoUpdate(Device d, Map<String, Object> data) { }
        };
    }

    /** Registers a data receiver for the device, connects it through DeviceHub and collects its data maps. */
    static List<Map<String, Object>> connect(Device device, List<String> errors) {
        List<Map<String, Object>> records = new ArrayList<>();
        // The receiver is registered before connect, so data the master pushes during its connect
        // sequence, such as glucose records read on connect, is already collected.
        DeviceHub.getInstance().registerDataReceiver(device, dataReceiver(records::add));
        DeviceHub.getInstance().connect(device, new BleConnectOptions.Builder().build(), new BluetoothConnectListener() {
            @Override
            public void onError(Device d, int code, String msg) {
                // Each error is stored as its code and message joined by a space, so
                // assertTrue(errors.toString(), ...) prints them on failure.
                errors.add(code + " " + msg);
            }
        });
        // Returned empty and filled later from SDK callbacks, so callers await its size.
        return records;
    }

    /** A BLE-SIG blood pressure measurement is indicated and reaches the receiver. */
    @Test
    public void bloodPressureMeasurementReachesTheDataReceiver() throws Exception {
        StandInBloodPressureMonitor bpm = new StandInBloodPressureMonitor("C0:11:22:33:44:56", "BPM-7", "BPM-7");
        Device device = new Device(bpm.getAddress(), "BP_BPM-7", -60);
        device.setModel(DeviceModel.BleSig_BP);
        List<String> errors = new ArrayList<>();
        List<Map<String, Object>> records = connect(device, errors);
        // Waits until the SDK has subscribed to the monitor's BPM characteristic, so the
        // measurement below is sent only once the SDK is listening.
        await(() -> bpm.isSubscribed(StandInBloodPressureMonitor.BPM) || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());

        // Arguments: time 09:30, systolic 128, diastolic 84, 99, pulse 71 and user 2. The 99 is
        // not checked below.
        bpm.measure(at(9, 30), 128, 84, 99, 71, 2);
        await(() -> !records.isEmpty());

        assertEquals(1, records.size());
        // Unlike the glucose maps, blood pressure values are the extras of the SampleData stored
        // under "data", and they are floats.
        Map<String, Object> d = ((SampleData) records.get(0).get("data")).getExtras();
        assertEquals(128f, d.get(BleSigBPConstants.DataKeys.sys));
        assertEquals(84f, d.get(BleSigBPConstants.DataKeys.dia));
        assertEquals(71f, d.get(BleSigBPConstants.DataKeys.heartRate));
        assertEquals(2, d.get(BleSigBPConstants.DataKeys.userId));
        assertEquals("mmHg", d.get(BleSigBPConstants.DataKeys.unit));
        assertEquals(at(9, 30).getTimeInMillis(), ((SampleData) records.get(0).get("data")).getTime().longValue());
    }

    /** A standard measurement with pulse but no time stamp (9 bytes) reaches the receiver too. */
    @Test
    public void bloodPressureMeasurementWithoutTimestampReachesTheDataReceiver() throws Exception {
        StandInBloodPressureMonitor bpm = new StandInBloodPressureMonitor("C0:11:22:33:44:5A", "BPM-7", "BPM-7");
        Device device = new Device(bpm.getAddress(), "BP_BPM-7", -60);
        device.setModel(DeviceModel.BleSig_BP);
        List<String> errors = new ArrayList<>();
        List<Map<String, Object>> records = connect(device, errors);
        await(() -> bpm.isSubscribed(StandInBloodPressureMonitor.BPM) || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());

        // flags 0x04: pulse rate present, mmHg; systolic 120, diastolic 80, mean 93, pulse 66
        bpm.indicate(new byte[] {0x04, 120, 0, 80, 0, 93, 0, 66, 0});
        await(() -> !records.isEmpty());

        assertEquals(1, records.size());
        Map<String, Object> d = ((SampleData) records.get(0).get("data")).getExtras();
        assertEquals(120f, d.get(BleSigBPConstants.DataKeys.sys));
        assertEquals(80f, d.get(BleSigBPConstants.DataKeys.dia));
    }

    /** C208S and MightySat stream SpO2, pulse rate and perfusion index (PLX). */
    @Test
    public void pulseOximetersStreamSpo2() throws Exception {
        // Each row holds the address, the name given to Device, and the model name. The model name
        // also picks the DeviceModel: C208S maps to ChoiceMMed_C208S, and any other row to
        // MightySat.
        String[][] models = {{"C0:11:22:33:44:57", "O2_C208S", "C208S"}, {"C0:11:22:33:44:58", "O2_MightySat_C01122334458", "MightySat"}};
        for (String[] m : models) {
            StandInPulseOximeter oximeter = new StandInPulseOximeter(m[0], m[2], m[2]);
            Device device = new Device(m[0], m[1], -60);
            device.setModel(m[2].equals("C208S") ? DeviceModel.ChoiceMMed_C208S : DeviceModel.MightySat);
            List<String> errors = new ArrayList<>();
            // Each model connects with fresh records and errors lists, so each round's asserts see
            // only that model's data.
            List<Map<String, Object>> records = connect(device, errors);
            await(() -> oximeter.isSubscribed(StandInPulseOximeter.PLX_CONTINUOUS) || !errors.isEmpty());
            assertTrue(errors.toString(), errors.isEmpty());

            // 97 and 64 come back unchanged as SpO2 and pulse rate, while 45 comes back as PI 4.5,
            // in tenths. The fourth argument is not checked.
            oximeter.measure(97, 64, 45, -1);
            await(() -> !records.isEmpty());

            // Passing m[2] as the message names the model whose round failed.
            assertEquals(m[2], 1, records.size());
            assertEquals(97, records.get(0).get(CheckmeO2Constants.DataKeys.spo2));
            assertEquals(64, records.get(0).get(CheckmeO2Constants.DataKeys.pr));
            assertEquals(4.5, (Double) records.get(0).get(CheckmeO2Constants.DataKeys.pi), 1e-9);
        }
    }

    /** The VV310 patch connects through its command chain and streams work-mode-0 ECG. */
    @Test
    public void vv310PatchConnectsAndStreamsEcg() throws Exception {
        StandInEcgPatch patch = new StandInEcgPatch("C0:11:22:33:44:59", "VV310_Healthy_A001", "A001");
        Device device = new Device(patch.getAddress(), "VV310_Healthy_A001", -60);
        device.setModel(DeviceModel.VV310);
        List<String> errors = new ArrayList<>();
        List<Map<String, Object>> records = connect(device, errors);
        // Waits until DeviceHub reports the patch ready. The command list asserted below shows
        // what the patch received by then.
        await(() -> DeviceHub.getInstance().isDeviceReady(device) || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());
        assertTrue(DeviceHub.getInstance().isDeviceReady(device));
        assertEquals("A001", device.getSn());
        assertEquals(DeviceModel.VV310, device.getModel());
        // self test, channel, hardware model, acc calibration, flash, status, clock
        assertEquals(List.of(0x05, 0x16, 0x24, 0x17, 0x11, 0x06, 0x01), patch.commands.subList(0, 7));

        // Eighteen samples from -900 to 800 in steps of 100, from (i - 9) * 100. Negative values
        // and zero are included, and all must come back intact.
        int[] ecg = new int[18];
        for (int i = 0; i < ecg.length; i++) {
            ecg[i] = (i - 9) * 100;
        }
        patch.streamModeZero(new int[]{1, 2, 3}, ecg);
        await(() -> !records.isEmpty());

        assertEquals(1, records.size());
        SampleData sample = (SampleData) records.get(0).get("data");
        // The whole ECG block arrives in one SampleData, equal element by element.
        assertTrue(java.util.Arrays.equals(ecg, sample.getECG()));

        // commands by type code through VitalClient.execute
        List<Map<String, Object>> answers = new ArrayList<>();
        com.brirotro.sdk.Callback collect = new com.brirotro.sdk.Callback() {
            @Override public void onComplete(Map<String, Object> data) { answers.add(data); }
            @Override public void onError(int code, String msg) { errors.add(code + " " + msg); }
        };
        // Type 2008 with a mode parameter changes the work mode. Each command's answer is awaited
        // before the next is sent, so answers[0] belongs to 2008 and answers[1] to 1017.
        VitalClient.getInstance().execute(device, new com.brirotro.sdk.CommandRequest.Builder().setType(2008)
                .addParam("mode", com.brirotro.sdk.model.WorkMode.ONE_RRIACC).build(), collect);
        await(() -> answers.size() == 1 || !errors.isEmpty());
        VitalClient.getInstance().execute(device, new com.brirotro.sdk.CommandRequest.Builder().setType(1017).build(), collect);
        await(() -> answers.size() == 2 || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());
        assertEquals(com.brirotro.sdk.model.WorkMode.ONE_RRIACC, answers.get(0).get("type"));
        com.brirotro.sdk.model.PatchStatusInfo status = (com.brirotro.sdk.model.PatchStatusInfo) answers.get(1).get("data");
        // The status read after 2008 shows the patch in the new mode, so the first command reached
        // the device.
        assertEquals(com.brirotro.sdk.model.WorkMode.ONE_RRIACC, status.mode);
        assertTrue(status.leadOn && status.sampling);
        assertEquals(3900, status.batteryInfo.getVoltage());
    }

    /** The AOJ oximeter connects through the AOJ manager and its 0x80 frames reach the receiver. */
    @Test
    public void aojOximeterStreamsSpo2() throws Exception {
        StandInAojOximeter o2 = new StandInAojOximeter("C0:11:22:33:44:5B", "AOJ-70B");
        Device device = new Device(o2.getAddress(), "O2_AOJ-70B_C01122334458", -60);
        device.setModel(DeviceModel.AOJ_O2);
        List<String> errors = new ArrayList<>();
        List<Map<String, Object>> records = connect(device, errors);
        await(() -> DeviceHub.getInstance().isDeviceReady(device) || !errors.isEmpty());
        assertTrue(errors.toString(), DeviceHub.getInstance().isDeviceReady(device));

        // 98 and 66 come back as SpO2 and pulse, and 52 as PI 5.2 in a Float, unlike the Double
        // from the PLX oximeters.
        o2.measure(98, 66, 52);
        await(() -> !records.isEmpty());

        assertEquals(1, records.size());
        assertEquals(98, records.get(0).get(CheckmeO2Constants.DataKeys.spo2));
        assertEquals(66, records.get(0).get(CheckmeO2Constants.DataKeys.pr));
        assertEquals(5.2f, (Float) records.get(0).get(CheckmeO2Constants.DataKeys.pi), 1e-6f);
        // only one AOJ device may be connected: this one leaves for the AOJ tests that follow
        DeviceHub.getInstance().disconnect(device);
    }

    /**
     * Builds a raw advertisement from length-prefixed structures; each length byte counts the type
     * byte plus the data. Flags come first. If service16 is non-zero, a 16-bit service UUID
     * follows, low byte first (0x1808 is written 0x08, 0x18). The complete local name comes last:
     * "GM-100" is 6 bytes, so its length byte is 7.
     */
    private void advertise(ScanCallback callback, String address, String name, int service16) throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // The shadowed device gets the name too, so the device and the scan record report the same
        // name.
        shadowOf(device).setName(name);
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        java.io.ByteArrayOutputStream adv = new java.io.ByteArrayOutputStream();
        adv.write(new byte[]{2, 0x01, 0x06});
        if (service16 != 0) {
            adv.write(new byte[]{3, 0x03, (byte) service16, (byte) (service16 >> 8)});
        }
        adv.write(n.length + 1);
        adv.write(0x09);
        adv.write(n);
        // Calls ScanRecord.parseFromBytes through reflection on the assembled bytes, giving the
        // record a scan would produce.
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                .invoke(null, (Object) adv.toByteArray());
        // Delivered as callback type 1 (all matches), with RSSI -55 and the current nanoTime as
        // time stamp.
        callback.onScanResult(1, new ScanResult(device, record, -55, System.nanoTime()));
    }
}
