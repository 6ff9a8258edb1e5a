/*
 * Tests the vendor-specific device jobs against simulated peripherals, reusing the setup and the
 * connect, await and at helpers of DeviceJobsTest. Most tests connect through
 * DeviceJobsTest.connect, wait for readiness or an error, then send commands by type code through
 * VitalClient.execute or a device manager and check the answers or receiver data. The OTA test
 * builds a firmware zip and runs the DFU service from the intent the SDK started. The BP5S and
 * HS2S tests also start the simulated peripheral's own connect after the SDK's connect request.
 */
package com.brirotro.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.ihealth.VViHealthCmdInstance;
import com.brirotro.sdk.base.ihealth.hs2s.HealthUser;
import com.brirotro.sdk.base.ihealth.hs2s.VVScaleMeasure;
import com.brirotro.sdk.base.ihealth.hs2s.WeightScaleUnit;
import com.brirotro.sdk.ble.dfu.DfuService;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.device.bp5s.BP5SConstant;
import com.brirotro.sdk.device.bp5s.BP5SManager;
import com.brirotro.sdk.device.bp5s.ResultEnum;
import com.brirotro.sdk.device.spirolink.SpiroLinkManager;
import com.brirotro.sdk.device.ws.WeightScaleConstants;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.O2File;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.VitalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.dfu.DfuBaseService;

import stubs.devices.StandInBp5s;
import stubs.devices.StandInCheckmeO2;
import stubs.devices.StandInDfuTarget;
import stubs.devices.StandInScaleHS2S;
import stubs.devices.StandInSpiroLink;

/** The vendor device jobs (Checkme O2, iHealth BP5S and HS2S, SpiroLink, OTA) run from DeviceHub against stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VendorDeviceJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Runs DeviceJobsTest's setUp on a throwaway instance. The permissions, BLE feature,
        // adapter and VitalClient init all apply to the one test application, which app also
        // refers to.
        new DeviceJobsTest().setUp();
    }

    /** Checkme O2M copies its history files on connect and on request (127), and answers real-time data (23). */
    @Test
    @SuppressWarnings("unchecked")
    public void checkmeO2SyncsHistoryAndReadsRealTimeData() throws Exception {
        StandInCheckmeO2 o2 = new StandInCheckmeO2("C0:11:22:33:44:80", "O2M 1234", "1234");
        // One history file is recorded before connecting. The request below must then answer only
        // the file recorded after connect.
        o2.record("20260314080000", new int[][]{{97, 61}, {96, 62}});
        Device device = new Device(o2.getAddress(), "O2M 1234", -60);
        device.setModel(DeviceModel.Checkme_O2);
        List<String> errors = new ArrayList<>();
        DeviceJobsTest.connect(device, errors);
        // Waits until the meter has received command 5, or until an error arrives.
        DeviceJobsTest.await(() -> o2.commands.contains(5) || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());
        assertTrue(o2.commands.toString(), DeviceHub.getInstance().isDeviceReady(device));
        assertEquals("1234", device.getSn());

        // Forty samples: SpO2 cycles 90 to 97 by i % 8 and pulse is 55 + i. The last sample, i =
        // 39, is 90 + 7 = 97 and 55 + 39 = 94.
        int[][] night = new int[40][];
        for (int i = 0; i < night.length; i++) {
            night[i] = new int[]{90 + i % 8, 55 + i};
        }
        o2.record("20260314230000", night);
        List<Map<String, Object>> answers = new ArrayList<>();
        Callback collect = new Callback() {
            @Override public void onComplete(Map<String, Object> data) { answers.add(data); }
            @Override public void onError(int code, String msg) { errors.add(code + " " + msg); }
        };
        // 127 and 23 are sent one after the other, each awaited, so answers[0] holds the files and
        // answers[1] the real-time values.
        VitalClient.getInstance().execute(device, new CommandRequest.Builder().setType(127).build(), collect);
        DeviceJobsTest.await(() -> answers.size() == 1 || !errors.isEmpty());
        VitalClient.getInstance().execute(device, new CommandRequest.Builder().setType(23).build(), collect);
        DeviceJobsTest.await(() -> answers.size() == 2 || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());

        List<O2File> files = (List<O2File>) answers.get(0).get("files");
        // One file, not two: the file copied at connect is not sent again.
        assertEquals(1, files.size());
        assertEquals("20260314230000", files.get(0).fileName);
        assertEquals(40, files.get(0).spo2History.size());
        Map<String, Object> last = files.get(0).spo2History.get(39);
        assertEquals(97, last.get(CheckmeO2Constants.DataKeys.spo2));
        assertEquals(94, last.get(CheckmeO2Constants.DataKeys.pr));
        // Samples are 4000 ms apart from the file's start time, so index 39 sits at startTime +
        // 156000.
        assertEquals(files.get(0).startTime + 39 * 4000L, last.get(DataType.DataKey.time));

        Map<String, Object> now = answers.get(1);
        assertEquals(96, now.get(CheckmeO2Constants.DataKeys.spo2));
        assertEquals(72, now.get(CheckmeO2Constants.DataKeys.pr));
        assertEquals(4.5f, (Float) now.get(CheckmeO2Constants.DataKeys.pi), 1e-6f);
        assertEquals(1, now.get(CheckmeO2Constants.DataKeys.leadOnCheckMe));
    }

    /** The SpiroLink meter is matched to the SDK's profile, and its reported blows reach the receiver and are acknowledged. */
    @Test
    public void spiroLinkReportsPeakFlow() throws Exception {
        StandInSpiroLink meter = new StandInSpiroLink("C0:11:22:33:44:81", "SL_0021", "0021");
        // As the asserts show, the arguments are time, PEF 420, FEV1 3.1, FVC 3.9, three values
        // not checked, MMEF 3.5, then the PEF groups 410, 420 and 415.
        meter.blow("2026-03-14 09:30:00", 420, 3.1f, 3.9f, 2.2f, 4.1f, 6.3f, 3.5f, 410, 420, 415);
        Device device = new Device(meter.getAddress(), "SL_0021", -60);
        device.setModel(DeviceModel.SpiroLink);
        List<String> errors = new ArrayList<>();
        List<Map<String, Object>> records = DeviceJobsTest.connect(device, errors);
        // Waits for both the DATA subscription and readiness before any measurement is started.
        DeviceJobsTest.await(() -> (meter.isSubscribed(StandInSpiroLink.DATA) && DeviceHub.getInstance().isDeviceReady(device))
                || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());

        // A new SpiroLinkManager for the device starts measuring. Only its errors are collected
        // here; the data arrives through the receiver.
        new SpiroLinkManager(device).startSPMeasuring(new Callback() {
            @Override public void onError(int code, String msg) { errors.add(code + " " + msg); }
        });
        // Waits for the report in records and for three lines sent to the meter.
        DeviceJobsTest.await(() -> (!records.isEmpty() && meter.lines.size() == 3) || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());

        // start (command 1 on port 0021), the match answer with the SDK's profile, the report's acknowledgement
        assertEquals("#db_sk_b1_cmd,0b1,0021,B8.01,1,7,0", meter.lines.get(0));
        assertEquals("#db_sk_b1_ip_ack,33,23,1,183,78,659,4.56,3.56", meter.lines.get(1));
        assertEquals("#db_sk_report_ack,2026-03-14 09:30:00", meter.lines.get(2));
        assertEquals(1, records.size());
        VitalData data = (VitalData) records.get(0).get("data");
        // The report's time text parses to local 09:30:00, the same millis as at(9, 30).
        assertEquals(DeviceJobsTest.at(9, 30).getTimeInMillis(), data.getTime().longValue());
        assertEquals(420, data.getExtras().get(DataType.DataKey.pef));
        assertEquals(3.1f, (Float) data.getExtras().get(DataType.DataKey.fev1), 1e-6f);
        assertEquals(3.9f, (Float) data.getExtras().get(DataType.DataKey.fvc), 1e-6f);
        assertEquals(3.5f, (Float) data.getExtras().get(DataType.DataKey.mmef), 1e-6f);
        assertEquals(true, data.getExtras().get(DataType.DataKey.flash));
        assertTrue(java.util.Arrays.equals(new int[]{410, 420, 415}, (int[]) data.getExtras().get(DataType.DataKey.pefGroups)));
    }

    /**
     * startOTA hands the package, the device's address and name to the Nordic DFU service,
     * which sends the firmware to the device in its bootloader; start, progress and completion reach
     * the caller through the OTA task.
     */
    @Test
    public void otaSendsTheFirmwareOverDfuAndReportsToTheCaller() throws Exception {
        StandInDfuTarget target = new StandInDfuTarget("C0:11:22:33:44:82", "O2M 5678");
        Device device = new Device(target.getAddress(), "O2M 5678", -60);
        device.setModel(DeviceModel.Checkme_O2);
        // 5000 random bytes from a fixed seed, so every run sends the same firmware.
        byte[] firmware = new byte[5000];
        new java.util.Random(18).nextBytes(firmware);
        java.io.File zip = new java.io.File(app.getFilesDir(), "CheckO2_1.2.3.zip");
        // The package holds the firmware as application.bin and the init packet as
        // application.dat.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("application.bin"));
            out.write(firmware);
            out.putNextEntry(new java.util.zip.ZipEntry("application.dat"));
            // Read low byte first, 0x88, 0x13, 0, 0 is 0x1388, which is 5000, the firmware length.
            out.write(new byte[]{(byte) 0x88, 0x13, 0, 0}); // the stand-in's init packet: the length
        }
        // A CopyOnWriteArrayList, because events are added by the DFU service's work while this
        // thread reads the list in await.
        List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.brirotro.sdk.ble.ota.OTAListener listener = new com.brirotro.sdk.ble.ota.OTAListener() {
            @Override public void onStart(Device d) { events.add("start"); }
            @Override public void onDfuStart(Device d) { events.add("dfu"); }
            @Override public void onProgressChanged(Device d, int progress) { events.add(String.valueOf(progress)); }
            @Override public void onError(Device d, int code, String reason) { events.add("error " + code); }
            @Override public void onComplete(Device d) { events.add("complete"); }
        };
        VitalClient.getInstance().startOTA(device, zip, listener);

        // Robolectric records started services without running them, so the test takes the
        // recorded intent and runs DfuService itself, with flags 0 and start id 1.
        Intent dfu = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        assertEquals("O2M 5678", dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
        Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
        // Progress is bytes sent over 5000, truncated. Four 514-byte packets make 2056 bytes,
        // 41.12 or 41. The eighth packet is cut to 498 bytes to close the first 4096-byte object,
        // giving 81. One more 514 makes 4610, or 92, and the last 390 bytes reach 100.
        DeviceJobsTest.await(() -> events.contains("complete") || events.toString().contains("error"));

        // the firmware goes in packets of 514 bytes (the MTU of 517 less 3), in objects of 4096
        assertEquals(List.of("start", "dfu", "0", "10", "20", "30", "41", "51", "61", "71", "81", "92", "100", "complete"),
                events);
        // What the target received matches, byte for byte, the firmware written into the zip.
        assertTrue(java.util.Arrays.equals(firmware, target.firmware()));
    }

    /**
     * Behind the iHealth SDK's licence (its stand-in accepts no key, so the test's link
     * connects the monitor as a licensed SDK would): the master sets mmHg, reads the monitor's
     * functions, and a measurement's pressures and result reach the caller.
     */
    @Test
    public void bp5sMeasuresBloodPressure() throws Exception {
        BP5SManager bp5s = new BP5SManager(app);
        List<Integer> refused = new ArrayList<>();
        bp5s.init(new Callback() {
            @Override public void onError(int code, String msg) { refused.add(code); }
        }, new java.io.ByteArrayInputStream(new byte[32]));
        assertEquals(List.of(ResultEnum.INIT_ERROR.code), refused);

        StandInBp5s monitor = new StandInBp5s("C0:11:22:33:44:83", "1.0.7", "1.0.1");
        Device device = new Device("C0:11:22:33:44:83", "BP5S 11070", -60);
        device.setModel(DeviceModel.BP5S);
        List<String> errors = new ArrayList<>();
        // The SDK's connect is requested first; monitor.connect then brings the link up.
        DeviceJobsTest.connect(device, errors);
        monitor.connect();
        DeviceJobsTest.await(() -> DeviceHub.getInstance().isDeviceReady(device) || !errors.isEmpty());
        assertTrue(errors.toString(), DeviceHub.getInstance().isDeviceReady(device));
        // Firmware version and memory capacity from the monitor reach the device's extra info
        // during connect.
        assertEquals("1.0.7", device.getExtraInfo("fwVersion"));
        assertEquals(200, (int) device.<Integer>getExtraInfo("function_max_memory_capacity"));

        // 128/84/71 is queued on the monitor before measuring starts, so the measurement returns
        // it.
        monitor.nextResult(128, 84, 71);
        List<Map<String, Object>> answers = new ArrayList<>();
        bp5s.startMeasure(device, new Callback() {
            @Override public void onComplete(Map<String, Object> data) { answers.add(data); }
            @Override public void onError(int code, String msg) { errors.add(code + " " + msg); }
        });
        // Waits for an ONLINE_RESULT_BP answer. Pressure updates arrive earlier as
        // ONLINE_PRESSURE_BP answers.
        DeviceJobsTest.await(() -> answers.stream().anyMatch(a -> "ONLINE_RESULT_BP".equals(a.get("action"))) || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());

        // The cuff pressures reported in order, 40 then 100.
        assertEquals(List.of(40, 100), answers.stream().filter(a -> "ONLINE_PRESSURE_BP".equals(a.get("action")))
                .map(a -> a.get("pressure")).collect(java.util.stream.Collectors.toList()));
        // Taken from the last answer, which the asserts expect to be the result.
        SampleData result = (SampleData) answers.get(answers.size() - 1).get("data");
        assertEquals(128, result.getExtras().get(BP5SConstant.DataKeys.sys));
        assertEquals(84, result.getExtras().get(BP5SConstant.DataKeys.dia));
        assertEquals(71, result.getExtras().get(BP5SConstant.DataKeys.heartRate));
        assertEquals("mmHg", result.getExtras().get(BP5SConstant.DataKeys.unit));
        assertEquals("BP5S", result.getExtras().get(DataType.DataKey.deviceType));
    }

    /**
     * Behind the iHealth SDK's licence like the BP5S case: the HS2S scale's identity and battery
     * reach the device, and once told who stands on it, its weight and body composition reach the
     * receiver with the BMI, basal metabolism and lean mass the SDK works out.
     */
    @Test
    public void hs2sWeighsWithBodyComposition() throws Exception {
        StandInScaleHS2S scale = new StandInScaleHS2S("C0:11:22:33:44:84", "HS2S0001");
        Device device = new Device("C0:11:22:33:44:84", "HS2S 11070", -60);
        device.setModel(DeviceModel.HS2S);
        List<String> errors = new ArrayList<>();
        List<Map<String, Object>> records = DeviceJobsTest.connect(device, errors);
        // Same order as for the BP5S: the SDK's connect request first, then the scale's link.
        scale.connect();
        DeviceJobsTest.await(() -> DeviceHub.getInstance().isDeviceReady(device) || !errors.isEmpty());
        assertTrue(errors.toString(), DeviceHub.getInstance().isDeviceReady(device));
        assertEquals("HS2S0001", device.getExtraInfo("sn"));
        assertEquals(87, (int) device.<Integer>getExtraInfo(DataType.DataKey.battery));

        HealthUser user = new HealthUser("u1");
        user.weight = 70f;
        user.sex = 1;
        user.age = 30;
        user.height = 175;
        // Command 10007 carries the user, and its answer is awaited before the scale weighs.
        VViHealthCmdInstance online = new VViHealthCmdInstance(device, 10007);
        online.setUser(user);
        List<Map<String, Object>> answers = new ArrayList<>();
        Callback collect = new Callback() {
            @Override public void onComplete(Map<String, Object> data) { answers.add(data); }
            @Override public void onError(int code, String msg) { errors.add(code + " " + msg); }
        };
        VVScaleMeasure.getInstance().sendiHealthScaleCommand(online, collect);
        DeviceJobsTest.await(() -> !answers.isEmpty() || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());

        // The weight and body composition values are passed as text. The first record carries the
        // weight and the second the composition result.
        scale.weigh(70f, "20.0", "55.0", "53.0", "3.0", "8", "17.5", "29");
        DeviceJobsTest.await(() -> records.size() == 2);
        assertEquals(70f, records.get(0).get(WeightScaleConstants.DataKeys.weight));
        Map<String, Object> result = records.get(1);
        assertEquals(0, result.get(WeightScaleConstants.DataKeys.status));
        assertEquals("20.0", result.get(WeightScaleConstants.DataKeys.bodyFatRate));
        // 1.75 squared is 3.0625, and 70 / 3.0625 is 22.857, shown as 22.9.
        assertEquals("22.9", result.get(WeightScaleConstants.DataKeys.bmi));       // 70 kg / 1.75 m squared
        // 21.6 x 56 is 1209.6, and 370 + 1209.6 is 1579.6.
        assertEquals("1579.6", result.get(WeightScaleConstants.DataKeys.bmr));     // 370 + 21.6 x lean mass
        assertEquals("56.0", result.get(WeightScaleConstants.DataKeys.leanMass));  // 70 kg less 20 % fat
        assertEquals("u1", result.get(WeightScaleConstants.DataKeys.userName));
        assertEquals(87, result.get(DataType.DataKey.battery));

        VViHealthCmdInstance pounds = new VViHealthCmdInstance(device, 10006);
        pounds.setScaleUnit(WeightScaleUnit.WSUnit_LB);
        VVScaleMeasure.getInstance().sendiHealthScaleCommand(pounds, collect);
        // 10006 sets pounds and 10001 reads the unit back. Both are sent without waiting in
        // between, so answers[2] is the 10001 reply, after the 10007 and 10006 answers.
        VVScaleMeasure.getInstance().sendiHealthScaleCommand(new VViHealthCmdInstance(device, 10001), collect);
        DeviceJobsTest.await(() -> answers.size() == 3 || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());
        assertEquals(2, answers.get(2).get("unit"));  // the scale now weighs in pounds, not kilograms (1)
    }
}
