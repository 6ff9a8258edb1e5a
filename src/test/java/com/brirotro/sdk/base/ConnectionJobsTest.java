/*
 * Robolectric tests of the connection jobs in DeviceHub: watching and reconnecting an auto-connect
 * device, storing the watch table and connecting from it on the next start, tearing everything
 * down through VitalClient.destroy, and reading RSSI, MTU and the device clock. Further tests
 * check that VV310 work modes and the AOJ thermometer and blood-pressure masters deliver the data
 * the simulated devices send. setUp reuses DeviceJobsTest.setUp, and the tests use its await,
 * connect and at helpers. Connection callbacks are recorded as short strings, so each test can
 * compare the exact order of events. Every device has its own address, so the state that the
 * singleton DeviceHub keeps between tests does not get mixed up, apart from the RSSI test, which
 * reuses the address from the destroy test.
 */
package com.brirotro.sdk.base;

import static com.brirotro.sdk.base.DeviceJobsTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.WorkMode;
import com.brirotro.sdk.base.connect.ConnectResumeStrategy;
import com.brirotro.sdk.base.connect.ConnectionManager;
import com.brirotro.sdk.base.aoj.DeviceMaster_AOJ_BP;
import com.brirotro.sdk.base.aoj.DeviceMaster_AOJ_Temp;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.command.vv200.VV200Constants;
import com.brirotro.sdk.device.aoj.AOJConstants;
import com.brirotro.sdk.device.sig.bp.BleSigBPConstants;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.devices.StandInAojBloodPressure;
import stubs.devices.StandInAojThermometer;
import stubs.devices.StandInBleDevice;
import stubs.devices.StandInBloodPressureMonitor;
import stubs.devices.StandInEcgPatch;

/** Connection jobs (watch, reconnect, last devices, disconnect) and link status, from DeviceHub. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {

    @Before
    public void setUp() {
        // The setup of the other test class is borrowed so that both classes start from the same
        // SDK state.
        new DeviceJobsTest().setUp();
    }

    private static Device bpDevice(String address) {
        // A device named "BP_BPM-7" at -60 dBm is given the BleSig_BP model, so the hub picks the
        // matching master instead of guessing from the name.
        Device device = new Device(address, "BP_BPM-7", -60);
        device.setModel(DeviceModel.BleSig_BP);
        return device;
    }

    /** Records each connection callback as "name" into the list. */
    private static BluetoothConnectListener recorder(List<String> events) {
        // isActive is recorded as well, so a link drop ("disconnected false") can be told apart
        // from a disconnect asked for by the caller ("disconnected true").
        return new BluetoothConnectListener() {
            @Override public void onDeviceReady(Device d) { events.add("ready"); }
            @Override public void onDisconnected(Device d, boolean isActive) { events.add("disconnected " + isActive); }
            @Override public void onError(Device d, int code, String msg) { events.add("error " + code); }
        };
    }

    /**
     * An auto-connect device is watched; when its link drops the SDK scans, sees it
     * advertise and connects it again; a disconnect from the caller ends the watch.
     */
    @Test
    public void watchedDeviceComesBackAfterTheLinkDropsAndLeavesOnDisconnect() throws Exception {
        StandInBloodPressureMonitor bpm = new StandInBloodPressureMonitor("C0:11:22:33:66:01", "BPM-7", "BPM-7");
        Device device = bpDevice(bpm.getAddress());
        List<String> events = new ArrayList<>();
        DeviceHub hub = DeviceHub.getInstance();
        hub.connect(device, new BleConnectOptions.Builder().setAutoConnect(true).build(), recorder(events));
        // Stops waiting on an error too, so a failed connect shows up in the assertion below
        // instead of as a time-out.
        await(() -> bpm.isSubscribed(StandInBloodPressureMonitor.BPM) || events.toString().contains("error"));
        assertEquals(List.of("ready"), events);
        assertTrue(hub.getWatchDevices().contains(device));
        // once indications are on the master reads battery and clock again; the link drops after the
        // master has taken that second clock (a drop while it is on its way makes the torn-down master
        // report ready once more)
        await(() -> bpm.reads.stream().filter(StandInBleDevice.uuid16(0x2A2B)::equals).count() == 2);
        // Together with the following await this makes a 500 ms pause that uses the polling
        // helper.
        long settle = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settle);

        bpm.dropLink();
        await(() -> events.size() == 2);
        assertEquals("disconnected false", events.get(1));
        assertFalse(hub.isConnected(device));

        // the SDK scans for the watched device that is away; the stand-in advertises
        await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // A copy of the callbacks is iterated, so a callback that ends the scan and removes itself
        // cannot change the list during the loop.
        for (ScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            // Each callback gets a result for the monitor's address at -58 dBm, which the hub
            // takes as the watched device advertising again.
            scan.onScanResult(1, new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bpm.getAddress()),
                    null, -58, System.nanoTime()));
        }
        await(() -> events.size() == 3);
        assertEquals("ready", events.get(2));
        assertTrue(hub.isDeviceReady(device));

        List<String> leaving = new ArrayList<>();
        // A disconnect from the caller removes the device from the connected list and ends its
        // watch.
        hub.disconnect(device, recorder(leaving));
        await(() -> !leaving.isEmpty());
        assertEquals(List.of("disconnected true"), leaving);
        assertFalse(hub.getConnectedDeviceList().contains(device));
        assertFalse(hub.getWatchDevices().contains(device));
    }

    /** The watch table is stored; on the next start the SDK connects the last devices from it. */
    @Test
    public void lastWatchedDevicesAreStoredAndConnectedOnTheNextStart() throws Exception {
        StandInBloodPressureMonitor bpm = new StandInBloodPressureMonitor("C0:11:22:33:66:02", "BPM-7", "BPM-7");
        Device device = bpDevice(bpm.getAddress());
        // startWatch stores the device and its options in the watch table without connecting it.
        DeviceHub.getInstance().startWatch(device, new BleConnectOptions.Builder().setAutoConnect(true).build());

        // A second ConnectionManager on the same hub plays the next start of the app, which reads
        // the stored table.
        ConnectionManager nextStart = new ConnectionManager(ApplicationProvider.getApplicationContext(), DeviceHub.getInstance());
        nextStart.start();
        List<Device> last = nextStart.connectLastDevice();
        assertTrue(last.contains(device));
        // The model is read back from the table, so the next start can pick the right master
        // without a scan.
        assertEquals(DeviceModel.BleSig_BP, last.get(last.indexOf(device)).getModel());
        await(() -> bpm.isSubscribed(StandInBloodPressureMonitor.BPM));
        assertTrue(DeviceHub.getInstance().isDeviceReady(device));
        // Both managers are cleared so that the stored device is not connected again in later
        // tests.
        nextStart.clear();
        DeviceHub.getInstance().getConnectionManager().clear();
    }

    /** VitalClient.destroy tears the hub down: the device is disconnected and no scan brings it back. */
    @Test
    public void destroyDisconnectsTheDevicesAndStopsTheWatch() throws Exception {
        // a short resume check, so that a watch left running would scan within the test
        DeviceJobsTest.stopSdkOfEarlierTest();
        VitalClient.getInstance().init(ApplicationProvider.getApplicationContext(), new VitalClient.Builder()
                .setConnectResumeStrategy(new ConnectResumeStrategy().setCheckInterval(100)));
        StandInBloodPressureMonitor bpm = new StandInBloodPressureMonitor("C0:11:22:33:66:03", "BPM-7", "BPM-7");
        Device device = bpDevice(bpm.getAddress());
        List<String> events = new ArrayList<>();
        DeviceHub hub = DeviceHub.getInstance();
        hub.connect(device, new BleConnectOptions.Builder().setAutoConnect(true).build(), recorder(events));
        // Waits for the second clock read, so destroy runs on a device that is fully set up and
        // not in the middle of its setup.
        await(() -> bpm.reads.stream().filter(StandInBleDevice.uuid16(0x2A2B)::equals).count() == 2 || events.toString().contains("error"));
        assertEquals(List.of("ready"), events);

        VitalClient.getInstance().destroy();
        // A 1 s pause gives a watch that was left running time to scan, since the check interval
        // is 100 ms.
        long settle = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settle);
        assertTrue(hub.getConnectedDeviceList().isEmpty());
        // Every GATT opened for the monitor's address must be closed, not only the most recent
        // one.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bpm.getAddress())).getBluetoothGatts()
                .stream().allMatch(gatt -> shadowOf(gatt).isClosed()));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    /** RSSI, MTU and the device clock are read over the link through DeviceHub. */
    @Test
    public void rssiMtuAndPatchClockComeFromTheDevice() throws Exception {
        StandInBloodPressureMonitor bpm = new StandInBloodPressureMonitor("C0:11:22:33:66:03", "BPM-7", "BPM-7");
        // The RSSI and clock are set on the device before connecting, so the values read over the
        // link can be checked against them.
        bpm.setRssi(-47);
        bpm.setClock(DeviceJobsTest.at(7, 15));
        Device device = bpDevice(bpm.getAddress());
        List<String> errors = new ArrayList<>();
        DeviceJobsTest.connect(device, errors);
        await(() -> bpm.isSubscribed(StandInBloodPressureMonitor.BPM) || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());
        // The device clock is read during the connect and can be queried from the hub without
        // another request.
        assertEquals(DeviceJobsTest.at(7, 15).getTimeInMillis(), DeviceHub.getInstance().getPatchClock(device));

        List<Map<String, Object>> answers = new ArrayList<>();
        Callback collect = new Callback() {
            @Override public void onComplete(Map<String, Object> data) { answers.add(data); }
            @Override public void onError(int code, String msg) { errors.add(code + " " + msg); }
        };
        // Each request adds one map to answers, and the await after each one keeps the RSSI answer
        // at index 0 and the MTU answer at index 1.
        DeviceHub.getInstance().readRemoteRssi(device, collect, true);
        await(() -> answers.size() == 1 || !errors.isEmpty());
        DeviceHub.getInstance().requestMtu(device, 247, collect, true);
        await(() -> answers.size() == 2 || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());
        assertEquals(-47, answers.get(0).get("rssi"));
        assertEquals(247, answers.get(1).get("mtu"));
    }

    /** After each switch of work mode the VV310 streams that mode's groups; the receiver gets what it carries. */
    @Test
    public void vv310WorkModesOneToThreeCarryTheirData() throws Exception {
        StandInEcgPatch patch = new StandInEcgPatch("C0:11:22:33:66:04", "VV310_Healthy_A002", "A002");
        Device device = new Device(patch.getAddress(), "VV310_Healthy_A002", -60);
        device.setModel(DeviceModel.VV310);
        List<String> errors = new ArrayList<>();
        List<Map<String, Object>> records = DeviceJobsTest.connect(device, errors);
        await(() -> DeviceHub.getInstance().isDeviceReady(device) || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());
        // Sample groups: 25 RR intervals, 30 accelerometer values taken as 10 x,y,z motions, and
        // 250 ECG values.
        int[] rri = new int[25];
        int[] acc = new int[30];
        int[] ecg = new int[250];
        for (int i = 0; i < ecg.length; i++) {
            // A sawtooth from (0 - 25) * 40 = -1000 up to (49 - 25) * 40 = 960, repeated every 50
            // samples.
            ecg[i] = (i % 50 - 25) * 40;
        }
        for (int i = 0; i < rri.length; i++) {
            // RR intervals run from 700 up to 700 + 10 * 24 = 940.
            rri[i] = 700 + 10 * i;
        }
        for (int i = 0; i < acc.length; i++) {
            // Every third value, the z of each motion, is 64 and the rest are -i; the tenth motion
            // is therefore acc[27..29] = -27, -28, 64.
            acc[i] = i % 3 == 2 ? 64 : -i;
        }

        List<Map<String, Object>> answers = new ArrayList<>();
        Callback collect = new Callback() {
            @Override public void onComplete(Map<String, Object> data) { answers.add(data); }
            @Override public void onError(int code, String msg) { errors.add(code + " " + msg); }
        };
        WorkMode[] modes = {WorkMode.ONE_RRIACC, WorkMode.TWO_RRIECG, WorkMode.THREE_RRI};
        for (int m = 0; m < modes.length; m++) {
            // n is a separate final copy so that the lambdas below can capture it.
            int n = m + 1;
            // Command type 2008 with a "mode" parameter switches the work mode, and its answer
            // comes through collect.
            VitalClient.getInstance().execute(device, new CommandRequest.Builder().setType(2008)
                    .addParam("mode", modes[m]).build(), collect);
            await(() -> answers.size() == n || !errors.isEmpty());
            // The same sample is sent in every mode at 10:0n, so the differences in what the
            // receiver gets come only from the mode.
            patch.sample(DeviceJobsTest.at(10, n), rri, acc, ecg);
            await(() -> records.size() == n || !errors.isEmpty());
            assertTrue(errors.toString(), errors.isEmpty());

            assertEquals(modes[m], records.get(m).get("type"));
            SampleData sample = (SampleData) records.get(m).get("data");
            assertEquals(DeviceJobsTest.at(10, n).getTimeInMillis(), sample.getTime().longValue());
            // Modes one and two carry the first 5 RR intervals and mode three carries all 25.
            assertArrayEquals(Arrays.copyOf(rri, n == 3 ? 25 : 5), sample.getRRI());
            // Only mode two carries the ECG, and the other modes leave it null.
            assertArrayEquals(n == 2 ? ecg : null, sample.getECG());
            Motion[] motions = sample.getACC();
            // Only mode one carries motions, 30 / 3 = 10 of them; a null array counts as 0.
            assertEquals(n == 1 ? 10 : 0, motions == null ? 0 : motions.length);
            if (n == 1) {
                assertEquals(-27, motions[9].getX());
                assertEquals(64, motions[9].getZ());
            }
        }
    }

    /** The AOJ thermometer's reading taken now and its stored readings reach the receiver. */
    @Test
    public void aojThermometerReadingsAndHistoryReachTheReceiver() throws Exception {
        StandInAojThermometer thermometer = new StandInAojThermometer("C0:11:22:33:66:05", "AOJ-20A");
        // One stored reading of 3720 at 06:40 with measure mode 2, expected back below as "37.2".
        thermometer.store(DeviceJobsTest.at(6, 40), 3720, 2);
        Device device = new Device(thermometer.getAddress(), "TEMP_AOJ-20A_C01122336605", -60);
        device.setModel(DeviceModel.AOJ_TEMP);
        List<String> errors = new ArrayList<>();
        List<Map<String, Object>> records = DeviceJobsTest.connect(device, errors);
        // The battery level is only known after the connect sync, so it is used as the sign that
        // the device is ready.
        await(() -> device.getExtraInfo("batteryLevel") != null || !errors.isEmpty());
        assertTrue(errors.toString(), DeviceHub.getInstance().isDeviceReady(device));

        // A live reading of 3657 reaches the receiver as "36.57", a hundredth of a degree per
        // unit, with flash false.
        thermometer.measure(3657, 1);
        await(() -> records.size() == 1);
        List<Map<String, Object>> done = new ArrayList<>();
        ((DeviceMaster_AOJ_Temp) DeviceHub.getInstance().getDeviceMaster(device)).readHistoryTempData(new Callback() {
            @Override public void onComplete(Map<String, Object> data) { done.add(data); }
        });
        // the master then clears the history on the thermometer (a write with no answer)
        await(() -> !done.isEmpty() && thermometer.storedCount() == 0);
        DeviceHub.getInstance().disconnect(device);

        // The live record comes first and the record from history comes second.
        assertEquals(2, records.size());
        SampleData now = (SampleData) records.get(0).get("data");
        assertEquals("36.57", now.getData(VV200Constants.DataKeys.displayTemp));
        assertEquals(false, now.getData(DataType.DataKey.flash));
        assertEquals((Object) 80, now.getData(DataType.DataKey.battery));
        SampleData stored = (SampleData) records.get(1).get("data");
        assertEquals("37.2", stored.getData(VV200Constants.DataKeys.displayTemp));
        assertEquals(true, stored.getData(DataType.DataKey.flash));
        assertEquals((Object) 2, stored.getData(AOJConstants.DataKeys.measureMode));
        assertEquals(DeviceJobsTest.at(6, 40).getTimeInMillis(), stored.getTime().longValue());
        assertEquals(0, thermometer.storedCount());
    }

    /** An AOJ blood pressure measurement started from the SDK: cuff pressure, then the result. */
    @Test
    public void aojBloodPressureMeasurementReachesTheReceiver() throws Exception {
        StandInAojBloodPressure monitor = new StandInAojBloodPressure("C0:11:22:33:66:06", "AOJ-30B", 2);
        // The monitor will measure 131/86 mmHg at a pulse of 74, with arrhythmia, at 08:10, for
        // user 2 as set in its constructor.
        monitor.willMeasure(DeviceJobsTest.at(8, 10), 131, 86, 74, true);
        Device device = new Device(monitor.getAddress(), "BP_AOJ-30B_C01122336606", -60);
        device.setModel(DeviceModel.AOJ_BP);
        List<String> errors = new ArrayList<>();
        List<Map<String, Object>> records = DeviceJobsTest.connect(device, errors);
        // the connect syncs the status (versions, user, battery) and the clock (B1) first
        await(() -> ("1.0.1".equals(device.getExtraInfo("softwareVersion")) && monitor.commands.contains(0xB1))
                || !errors.isEmpty());
        assertTrue(errors.toString(), DeviceHub.getInstance().isDeviceReady(device));

        // the cuff pressure comes as progress; the result ends the measurement
        List<Object> pressures = new ArrayList<>();
        List<Map<String, Object>> done = new ArrayList<>();
        ((DeviceMaster_AOJ_BP) DeviceHub.getInstance().getDeviceMaster(device)).startBPMeasuring(new Callback() {
            @Override public void onComplete(Map<String, Object> data) {
                if (data.containsKey("pressure")) {
                    pressures.add(data.get("pressure"));
                } else {
                    done.add(data);
                }
            }
        });
        await(() -> !records.isEmpty() && !done.isEmpty());
        DeviceHub.getInstance().disconnect(device);

        // The cuff pressure arrives as three progress steps, in order, before the result.
        assertEquals(List.of(60, 120, 180), pressures);
        SampleData d = (SampleData) records.get(0).get("data");
        assertEquals((Object) 131, d.getData(BleSigBPConstants.DataKeys.sys));
        assertEquals((Object) 86, d.getData(BleSigBPConstants.DataKeys.dia));
        assertEquals((Object) 74, d.getData(BleSigBPConstants.DataKeys.heartRate));
        assertEquals((Object) 2, d.getData(BleSigBPConstants.DataKeys.userId));
        assertEquals(true, d.getData(BleSigBPConstants.DataKeys.arrhythmia));
        assertEquals(DeviceJobsTest.at(8, 10).getTimeInMillis(), d.getTime().longValue());
    }
}
