package com.brirotro.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.device.vv330.VV330Manager;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.devices.StandInEcgPatch;

/** VV330 jobs from DeviceHub against the ECG-patch stand-in, and the sample algorithms on made samples. */
@RunWith(RobolectricTestRunner.class)
public class Vv330JobsTest {

    private Application app;

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out; com.brirotro.sdk.common.utils.log.LogUtils.openLog();
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        VitalClient.getInstance().init(app, new VitalClient.Builder());
    }

    /** 128 Hz ECG of one second with an R wave every 750 ms from the packet's start (80 bpm). */
    static int[] ecgSecond(int second) {
        int[] ecg = new int[128];
        for (int i = 0; i < ecg.length; i++) {
            double t = second + i / 128.0;
            double phase = (t % 0.75) / 0.75;
            ecg[i] = phase < 0.04 ? 1500 : (int) (40 * Math.sin(2 * Math.PI * t / 4));
        }
        return ecg;
    }

    /** Job 6: a VV330 patch connects, and its live frame-protocol packets reach the receiver as samples. */
    @Test
    public void vv330PatchStreamsSamplesThroughTheFrameParser() throws Exception {
        StandInEcgPatch patch = new StandInEcgPatch("C0:11:22:33:44:60", "ECGRec_B002", "B002",
                "VV330,256*59,5Hz,128Hz,BRIROTRO,2048,UNENC,HR", "2.2.0.0010", "01");
        Device device = new Device(patch.getAddress(), "ECGRec_B002", -60);
        device.setModel(DeviceModel.VV330);
        List<String> errors = Collections.synchronizedList(new ArrayList<>());
        List<SampleData> samples = Collections.synchronizedList(new ArrayList<>());
        DeviceHub.getInstance().registerDataReceiver(device, new DataReceiveListener() {
            @Override public void onReceiveData(Device d, Map<String, Object> data) {
                if (data.get("data") instanceof SampleData) samples.add((SampleData) data.get("data"));
            }
            @Override public void onLeadStatusChange(Device d, boolean leadOn) { }
            @Override public void onBatteryChange(Device d, Map<String, Object> batteryState) { }
            @Override public void onFlashUploadFinish(Device d) { }
            @Override public void onFlashStatusChange(Device d, int flashStatus) { }
            @Override public void onDeviceInfoUpdate(Device d, Map<String, Object> data) { }
        });
        DeviceHub.getInstance().connect(device, new BleConnectOptions.Builder().build(), new BluetoothConnectListener() {
            @Override public void onError(Device d, int code, String msg) { errors.add(code + " " + msg); }
        });
        DeviceJobsTest.await(() -> DeviceHub.getInstance().isDeviceReady(device) || !errors.isEmpty());
        assertTrue(errors + " " + patch.commands, DeviceHub.getInstance().isDeviceReady(device));
        assertEquals(DeviceModel.VV330, device.getModel());

        // stream mode: live (real-time samples to the app)
        List<String> modes = Collections.synchronizedList(new ArrayList<>());
        new VV330Manager(device).switchToLiveMode(device, new com.brirotro.sdk.Callback() {
            @Override public void onComplete(Map<String, Object> data) { modes.add("ok"); }
            @Override public void onError(int code, String msg) { modes.add(code + " " + msg); }
        });
        DeviceJobsTest.await(() -> !modes.isEmpty());
        assertEquals(List.of("ok"), modes);
        assertEquals(DataStreamMode.LiveMode, new VV330Manager(device).getDataStreamMode());

        long start = 1_773_489_600L; // 2026-03-14 12:00:00 UTC, in seconds
        int[][] acc = {{0, 0, 1024}, {0, 0, 1024}, {0, 0, 1024}, {0, 0, 1024}, {0, 0, 1024}};
        for (int s = 0; s < 3; s++) {
            patch.streamPacket(0x51, start + s, 0, 80, acc, ecgSecond(s), 36.5f, 100 + s);
        }
        DeviceJobsTest.await(() -> samples.size() >= 2);

        assertTrue("samples: " + samples.size(), samples.size() >= 2);
        SampleData first = samples.get(0);
        assertEquals(start * 1000, (long) first.getTime());
        assertEquals(false, first.isFlash());
        assertTrue(java.util.Arrays.equals(ecgSecond(0), first.getECG()));
        assertEquals(5, first.getACC().length);
        assertNotNull(first.getData(DataType.DataKey.temperature));
        System.out.println("sample: " + first.getExtras());
    }
}
