/*
 * Drives VV330 patches end to end through DeviceHub: each test connects a StandInEcgPatch,
 * switches its stream mode with VV330Manager, makes the patch emit packets and then checks the
 * SampleData and flash events that reach a registered DataReceiveListener. The listener callbacks
 * fill the shared samples and events lists, and the test thread polls them with
 * DeviceJobsTest.await before asserting. Packet ECG comes from EcgAlgorithmsTest.ecg and is cut
 * into 128-sample seconds by second, so each expected value can be traced back to the made signal.
 */
package com.brirotro.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.core.posture.PostureState;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.device.vv330.VV330Manager;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import com.brirotro.sdk.core.EcgAlgorithmsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.devices.StandInEcgPatch;

/** VV330 jobs from DeviceHub against the ECG-patch stand-in, and the sample algorithms on made samples. */
@RunWith(RobolectricTestRunner.class)
public class Vv330JobsTest {

    /**
     * Packet time stamps are in seconds, but SampleData times are expected in milliseconds, so the
     * tests compare against START * 1000 plus whole-second steps.
     */
    static final long START = 1_773_489_600L; // 2026-03-14 12:00:00 UTC, in seconds
    /**
     * Five accelerometer readings per packet, each with the full 1024 on z and nothing on x or y;
     * the live test expects these five to come out as five ACC entries.
     */
    static final int[][] ACC_UPRIGHT = {{0, 0, 1024}, {0, 0, 1024}, {0, 0, 1024}, {0, 0, 1024}, {0, 0, 1024}};

    private Application app;
    /**
     * The patch of the current test, set by connect; tests feed packets through it and read the
     * commands and acknowledgements it received.
     */
    private StandInEcgPatch patch;
    /**
     * The SDK-side handle for the patch, created in connect with the patch's address and RSSI -60.
     */
    private Device device;
    /**
     * Only SampleData payloads land here, in arrival order; tests index it by position, so that
     * order matters.
     */
    private final List<SampleData> samples = Collections.synchronizedList(new ArrayList<>());
    /**
     * Flash status changes are stored as "flash N" and upload completion as "finish", then
     * compared as an exact ordered list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Reuses DeviceJobsTest's setup on a fresh instance; that instance is not kept.
        new DeviceJobsTest().setUp();
    }

    /**
     * Copies the 128 samples of second s out of a 128 Hz signal; for s = 2 that is indices 256 up
     * to but not including 384.
     */
    static int[] second(int[] signal, int s) {
        return Arrays.copyOfRange(signal, s * 128, (s + 1) * 128);
    }

    /** Connects a VV330 stand-in through DeviceHub and switches its stream mode. */
    private void connect(String address, DataStreamMode mode) throws InterruptedException {
        // Builds an unencrypted 128 Hz VV330 patch; the longer overload then checks that the SDK
        // still identifies it as DeviceModel.VV330.
        connect(new StandInEcgPatch(address, "ECGRec_B002", "B002",
                "VV330,256*59,5Hz,128Hz,BRIROTRO,2048,UNENC,HR", "2.2.0.0010", "01"), "ECGRec_B002", DeviceModel.VV330, mode);
    }

    private void connect(StandInEcgPatch standIn, String name, DeviceModel model, DataStreamMode mode) throws InterruptedException {
        // The patch is set before connecting, so the failure message below can include the
        // commands it received.
        patch = standIn;
        device = new Device(patch.getAddress(), name, -60);
        device.setModel(model);
        // The receiver is registered before connecting, so samples sent right after the handshake
        // are not missed; only the "data" entry of each map is kept, and only when it is a
        // SampleData.
        DeviceHub.getInstance().registerDataReceiver(device, new DataReceiveListener() {
            @Override public void onReceiveData(Device d, Map<String, Object> data) {
                if (data.get("data") instanceof SampleData) samples.add((SampleData) data.get("data"));
            }
            @Override public void onLeadStatusChange(Device d, boolean leadOn) { }
            @Override public void onBatteryChange(Device d, Map<String, Object> batteryState) { }
            @Override public void onFlashUploadFinish(Device d) { events.add("finish"); }
            @Override public void onFlashStatusChange(Device d, int flashStatus) { events.add("flash " + flashStatus); }
            @Override public void onDeviceInfoUpdate(Device d, Map<String, Object> data) { }
        });
        List<String> errors = Collections.synchronizedList(new ArrayList<>());
        // Connection errors are collected instead of failing inside the callback, so the wait
        // below can stop on either readiness or an error.
        DeviceHub.getInstance().connect(device, new BleConnectOptions.Builder().build(), new BluetoothConnectListener() {
            @Override public void onError(Device d, int code, String msg) { errors.add(code + " " + msg); }
        });
        DeviceJobsTest.await(() -> DeviceHub.getInstance().isDeviceReady(device) || !errors.isEmpty());
        // On failure the message shows the errors and the commands the patch saw, which shows
        // where the handshake stopped.
        assertTrue(errors + " " + patch.commands, DeviceHub.getInstance().isDeviceReady(device));
        // The model set before connecting must still be the same after the handshake.
        assertEquals(model, device.getModel());

        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        // The mode switch runs only once the device is ready; the mode is then read back from a
        // different VV330Manager instance, so it must not be kept only in the manager that set it.
        new VV330Manager(device).switchToMode(mode, new Callback() {
            @Override public void onComplete(Map<String, Object> data) { answers.add("ok"); }
            @Override public void onError(int code, String msg) { answers.add(code + " " + msg); }
        });
        DeviceJobsTest.await(() -> !answers.isEmpty());
        assertEquals(List.of("ok"), answers);
        assertEquals(mode, new VV330Manager(device).getDataStreamMode());
    }

    /**
     * In live mode the patch's real-time packets (protocol 0x51) go through the frame
     * parser and the interceptor chain to the receiver: ECG, the heart rate and RR intervals the
     * QRS detection finds, respiration, posture and the temperature; the patch is acknowledged.
     */
    @Test
    public void liveFramesReachTheReceiverWithHeartRateAndTemperature() throws Exception {
        connect("C0:11:22:33:44:60", DataStreamMode.LiveMode);
        // Ten seconds of 128 Hz ECG with an R wave every 750 ms, which is 96 samples apart and
        // 60000 / 750 = 80 beats per minute.
        int[] signal = EcgAlgorithmsTest.ecg(10, 750, 1);
        for (int s = 0; s < 10; s++) {
            // Packet s carries the time START + s, the temperature 36.5 and the step total 100 +
            // s.
            patch.streamPacket(0x51, START + s, 0, 0, ACC_UPRIGHT, second(signal, s), 36.5f, 100 + s);
        }
        // Ten packets give only nine samples, so waiting for nine is enough.
        DeviceJobsTest.await(() -> samples.size() >= 9);

        assertEquals(9, samples.size()); // the QRS step hands on each second when the next is in
        SampleData first = samples.get(0);
        // The packet time in seconds becomes milliseconds here: START * 1000.
        assertEquals(START * 1000, (long) first.getTime());
        assertEquals(Boolean.FALSE, first.isFlash());
        assertTrue(Arrays.equals(second(signal, 0), first.getECG()));
        assertEquals(5, first.getACC().length);
        assertEquals(36.5f, (Float) first.getData(DataType.DataKey.temperature), 0.001f);
        // The step total of packet 0 is 100 + 0.
        assertEquals(100, (int) (Integer) first.getData(DataType.DataKey.accStepTotal));
        SampleData last = samples.get(8);
        assertEquals((START + 8) * 1000, (long) last.getTime());
        // By the ninth sample the detector has seen enough beats to give 80, within 1.
        assertEquals(80, (int) last.getHR(), 1);
        int[] rri = (int[]) last.getData(DataType.DataKey.rri);
        assertEquals(750, rri[0], 10);
        assertTrue(last.getData(DataType.DataKey.posture) != null && last.getData(DataType.DataKey.rr) != null);
        // 0x10 among the commands the patch received shows that the SDK acknowledged the data
        // packets.
        assertTrue("data acks: " + patch.commands, patch.commands.contains(0x10));
    }

    /**
     * Flash download: the patch's status reports the packets in its flash, its flash packets
     * (0xEB) come out as flash samples, and the empty flash ends the download.
     */
    @Test
    public void flashPacketsDownloadAsFlashSamples() throws Exception {
        connect("C0:11:22:33:44:61", DataStreamMode.FullDualMode);
        // The status reports 3 packets in flash and has to produce "flash 3" before any flash
        // packet is sent.
        patch.statusEvent(START + 10, 3);
        DeviceJobsTest.await(() -> !events.isEmpty());
        int[] signal = EcgAlgorithmsTest.ecg(3, 750, 1);
        for (int s = 0; s < 3; s++) {
            // Three flash packets are sent, but only two samples are awaited and asserted below.
            patch.streamFlashPacket(START + s, 0, new int[]{750}, 80, ACC_UPRIGHT, second(signal, s));
        }
        DeviceJobsTest.await(() -> samples.size() >= 2);
        // A status with zero packets left ends the download, giving "flash 0" followed by
        // "finish".
        patch.statusEvent(START + 11, 0);
        DeviceJobsTest.await(() -> events.size() >= 3);

        assertEquals(2, samples.size());
        for (int s = 0; s < 2; s++) {
            assertEquals((START + s) * 1000, (long) samples.get(s).getTime());
            // Flash samples carry isFlash TRUE, while the live test expects FALSE.
            assertEquals(Boolean.TRUE, samples.get(s).isFlash());
            assertTrue(Arrays.equals(second(signal, s), samples.get(s).getECG()));
        }
        assertEquals(List.of("flash 3", "flash 0", "finish"), events);
    }

    /**
     * Calibration: sitting posture calibration takes 30 s of live samples from the patch
     * lying on its back (gravity along z); afterwards that axis counts as upright, so the next full
     * posture window of the same samples is detected as upright (not supine, as uncalibrated).
     */
    @Test
    public void sittingCalibrationFromLiveSamplesThenPostureIsDetected() throws Exception {
        connect("C0:11:22:33:44:62", DataStreamMode.LiveMode);
        List<String> calibration = Collections.synchronizedList(new ArrayList<>());
        // Calibration starts before any packet is sent, so the samples that follow feed it;
        // failure and cancel are recorded too, so any unexpected outcome shows up in the list
        // assertion.
        new VV330Manager(device).startCalibrateSitting(new VV330Manager.CalibrationCallback() {
            @Override public void onStart() { calibration.add("start"); }
            @Override public void onProgress(int progress) { }
            @Override public void onSuccess(Map<String, Object> results) { calibration.add("success"); }
            @Override public void onFailure(int errorCode, String errorDescription) { calibration.add("failure " + errorCode); }
            @Override public void onCancel() { calibration.add("cancel"); }
        });
        // 62 packets give 61 samples; sample 60, the last one, is where posture is read after
        // calibration.
        int[] signal = EcgAlgorithmsTest.ecg(62, 750, 1);
        for (int s = 0; s < 62; s++) {
            patch.streamPacket(0x51, START + s, 0, 0, ACC_UPRIGHT, second(signal, s), 36.5f, s);
        }
        DeviceJobsTest.await(() -> samples.size() >= 61);

        assertEquals(List.of("start", "success"), calibration);
        assertEquals(61, samples.size());
        // Posture is stored as the PostureState ordinal.
        assertEquals(PostureState.upright.ordinal(), (int) (Integer) samples.get(60).getData(DataType.DataKey.posture));
    }

    /** VV330-1: its frames come encrypted (AES under serial number and hardware version) and are decrypted by the parser. */
    @Test
    public void encryptedVv330_1FramesAreDecrypted() throws Exception {
        // An encrypted VV330_1 descriptor, which the SDK has to map to DeviceModel.VV330_1.
        connect(new StandInEcgPatch("C0:11:22:33:44:63", "ECGRec_B003", "B003",
                "VV330_1,256*59,5Hz,128Hz,BRIROTRO,2048,ENC,HR", "2.2.0.0010", "01"), "ECGRec_B003", DeviceModel.VV330_1,
                DataStreamMode.LiveMode);
        // Encryption is turned on only after the connection and the mode switch, so only the data
        // frames below are encrypted.
        patch.encryptFrames();
        int[] signal = EcgAlgorithmsTest.ecg(3, 750, 1);
        for (int s = 0; s < 3; s++) {
            patch.streamPacket(0x51, START + s, 0, 0, ACC_UPRIGHT, second(signal, s), 36.8f, s);
        }
        DeviceJobsTest.await(() -> samples.size() >= 2);

        assertEquals(2, samples.size());
        // Second 1 is the newest sample delivered from these three packets.
        assertTrue(Arrays.equals(second(signal, 1), samples.get(1).getECG()));
        assertEquals(36.8f, (Float) samples.get(1).getData(DataType.DataKey.temperature), 0.001f);
    }

    /** A packet whose CRC does not match is dropped, and the patch is asked to send again (ack operate 1). */
    @Test
    public void damagedPacketIsDroppedAndAskedAgain() throws Exception {
        connect("C0:11:22:33:44:64", DataStreamMode.LiveMode);
        int[] signal = EcgAlgorithmsTest.ecg(4, 750, 1);
        List<Integer> answers = new ArrayList<>(); // the acknowledgement that follows each packet
        for (int s = 0; s < 4; s++) {
            // Only packet 1 is corrupted; the other packets are sent intact.
            if (s == 1) {
                patch.damageNextPacket();
            }
            // This is the index of the acknowledgement the packet will add; waiting for the list
            // to grow past it pairs each packet with its own answer, so packets go out one at a
            // time.
            int before = patch.dataAcks.size();
            patch.streamPacket(0x51, START + s, 0, 0, ACC_UPRIGHT, second(signal, s), 36.5f, s);
            DeviceJobsTest.await(() -> patch.dataAcks.size() > before);
            answers.add(patch.dataAcks.get(before));
        }
        // Packets 0, 2 and 3 arrive intact, but only two samples come out.
        DeviceJobsTest.await(() -> samples.size() >= 2);

        assertEquals(2, samples.size());
        assertEquals(START * 1000, (long) samples.get(0).getTime());
        // The second sample is from packet 2, because packet 1 was dropped and the test does not
        // resend it.
        assertEquals((START + 2) * 1000, (long) samples.get(1).getTime());
        // 0 acknowledges a good packet, and 1 asks for the damaged one again.
        assertEquals(List.of(0, 1, 0, 0), answers);
    }

    /** First firmware: its 0x30 packets (250 Hz with the patch's heart rate) go through the legacy parser to the receiver. */
    @Test
    public void firstFirmwarePacketsGoThroughTheLegacyParser() throws Exception {
        connect(new StandInEcgPatch("C0:11:22:33:44:65", "ECGRec_B004", "B004",
                "VV330,256*59,5Hz,250Hz,BRIROTRO,2048,UNENC,HR", "2.2.0.0010", "01"), "ECGRec_B004", DeviceModel.VV330,
                DataStreamMode.LiveMode);
        // 246 samples in which every 50th is a spike of 1800 and the rest form a ramp rising from
        // -100.
        int[] ecg = new int[246];
        for (int i = 0; i < ecg.length; i++) {
            ecg[i] = (i % 50 == 0) ? 1800 : i - 100;
        }
        // Time START plus a 500 ms offset, RR intervals 800 and 790, and heart rate 75, as the
        // assertions below read back.
        patch.streamLegacyPacket(START, 500, new int[]{800, 790}, 75, ACC_UPRIGHT, ecg);
        DeviceJobsTest.await(() -> !samples.isEmpty());

        // One legacy packet gives one sample, and its heart rate is the one the patch sent.
        assertEquals(1, samples.size());
        SampleData sample = samples.get(0);
        assertEquals(START * 1000 + 500, (long) sample.getTime());
        assertTrue(Arrays.equals(ecg, sample.getECG()));
        assertEquals(75, (int) sample.getHR());
        assertEquals(800, ((int[]) sample.getData(DataType.DataKey.rri))[0]);
        // Matches the 250Hz in the patch's descriptor.
        assertEquals(250, (int) (Integer) sample.getData(DataType.DataKey.ecgFrequency));
    }
}
