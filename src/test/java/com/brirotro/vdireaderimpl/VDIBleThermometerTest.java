package com.brirotro.vdireaderimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.devices.StandInBleDevice.air;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.repository.device.UploaderStrategy;
import com.brirotro.vdireader.VDICommonBleListener;
import com.brirotro.vdireader.VDIType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.info.CacheTempData;
import device.info.ChargerInfo;
import device.info.DeviceInfo;
import device.info.TemperatureInfo;
import stubs.patch.StandInPatch;

/**
 * The VV200 reader as DeviceConnector sets it up (pairing RSSI -80), fed by the stand-in patch and
 * charger through Robolectric's BLE scanner: discovery, the password check of encrypted patches,
 * live, cached and stored readings, and the charger's record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.brirotro.vdireaderimpl"})
public class VDIBleThermometerTest {

    // Every event the reader delivers, in arrival order; the tests cast entries by their position.
    private final List<Object> heard = new ArrayList<>();
    private final VDICommonBleListener listener = new VDICommonBleListener() {
        public void onTemperatureUpdated(TemperatureInfo t) { heard.add(t); }
        public void onCachedRealTemperatureUpdated(CacheTempData c) { heard.add(c); }
        // The current reading goes in before the stored ones, so after a history frame index 0 is
        // the live value and the rest are the stored steps in order.
        public void onCachedHistoryTemperatureUpdated(CacheTempData c, List<CacheTempData> list) {
            heard.add(c);
            // With a null list only the current reading is recorded.
            if (list != null) {
                heard.addAll(list);
            }
        }
        public void onChargerInfoUpdate(ChargerInfo c) { heard.add(c); }
        public void onNewDeviceDiscovered(DeviceInfo d) { heard.add(d); }
        // The callbacks from here down record nothing, so the list only ever holds readings,
        // charger records and discovered devices.
        public void onTemperatureMissed(String id) { }
        public void onDeviceLost(String id) { }
        public void onTemperatureAbnormalStatusUpdate(String id, VDIType.ABNORMAL_TEMPERATURE_STATUS s) { }
        public void phoneBluetoothOff() { }
        public void phoneLocationOff() { }
    };
    private Application app;
    private VDIBleThermometerL reader;

    @Before
    public void setUp() {
        // Moves Robolectric's clock to the real wall time, so it starts from now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        VitalClient.getInstance().init(app, new VitalClient.Builder()
                .setUploadStrategy(new UploaderStrategy().setUpload(true).setSave(true)).setAppId("YOUR_APP_ID"));
        reader = new VDIBleThermometerL(app);
        reader.setLostThreshold(0);
        reader.setPairingRssi(-80);
        reader.setListener(listener);
        // Passes only because the permissions were granted and the adapter was switched on above.
        assertEquals(VDIType.CHECKBLE_STATUS_TYPE.RESULT_OK, reader.checkBle());
    }

    @After
    public void tearDown() {
        reader.destroy();
    }

    @Test
    public void discoversPatchesAndReadsThemWithTheirPassword() {
        StandInPatch plain = new StandInPatch("V20.12345678", null, "C0:00:00:00:00:01");
        StandInPatch secure = new StandInPatch("F53.00150851", "ab1defgh", "C0:00:00:00:00:02");
        reader.startDeviceDiscovery();
        air(plain.plainFrame(36.5f));
        air(secure.encryptedFrame(36.0f, 80, 1, 3));
        reader.stopDeviceDiscovery();
        // Discovery reports patches in the order their frames arrived; a frame without a password
        // comes back as NORMAL.
        assertEquals("V20.12345678", ((DeviceInfo) heard.get(0)).getSerialNumber());
        assertEquals(VDIType.DEVICE_TYPE.NORMAL, ((DeviceInfo) heard.get(0)).getDeviceType());
        assertEquals("F53.00150851", ((DeviceInfo) heard.get(1)).getSerialNumber());
        assertEquals(VDIType.DEVICE_TYPE.ENCRYPTED, ((DeviceInfo) heard.get(1)).getDeviceType());

        // A paired plain patch needs no password; the encrypted one is refused with a wrong
        // password or none, and accepted with the one it was built with.
        assertTrue(reader.addPDList("V20.12345678"));
        assertFalse("wrong password", reader.addPDList("F53.00150851", "ab1defgx"));
        assertFalse("encrypted patches need the password", reader.addPDList("F53.00150851"));
        assertTrue(reader.addPDList("F53.00150851", "ab1defgh"));
        reader.startTemperatureUpdate();
        // Clears the discovery events so the readings below start at index 0.
        heard.clear();
        // Lets the reader's work queued on the main looper run for three seconds before the
        // readings arrive.
        later(3);
        air(plain.plainFrame(36.75f));
        air(secure.encryptedFrame(37.0f, 15, 1, 4));

        TemperatureInfo live = (TemperatureInfo) heard.get(0);
        assertEquals("V20.12345678", live.getSerialNumber());
        // The shown value is the raw 36.75 plus 0.28, so 37.03.
        assertEquals(36.75f + 0.28f, live.getDisplayTemperature(), 0.001f);
        TemperatureInfo sealed = (TemperatureInfo) heard.get(1);
        // The encrypted frame is decoded with the paired password: 37.0 + 0.28 = 37.28.
        assertEquals(37.28f, sealed.getDisplayTemperature(), 0.001f);
        assertEquals(15, sealed.getPatchBattery());
        // The firmware digits 1 and 4 from the frame come back as "V1.4", and battery 15 passes
        // through unchanged.
        assertEquals("V1.4", sealed.getPatchFirmware());
        assertEquals(VDIType.TEMPERATURE_STATUS.WARMUP, sealed.getTemperatureStatus());
    }

    @Test
    public void cachedLiveAndStoredReadings() {
        StandInPatch cached = new StandInPatch("F53.00150852", null, "C0:00:00:00:00:03");
        reader.startDeviceDiscovery();
        air(cached.cachedRealtimeFrame(36.25f, 90, 2, 1));
        reader.stopDeviceDiscovery();
        // A cached-realtime frame marks the patch as CACHED during discovery.
        assertEquals(VDIType.DEVICE_TYPE.CACHED, ((DeviceInfo) heard.get(0)).getDeviceType());
        assertTrue(reader.addPDList("F53.00150852"));
        reader.startTemperatureUpdate();
        // with the screen off the reader scans without pause
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        heard.clear();
        later(5);
        air(cached.cachedHistoryFrame(3, 36.75f, 36.0f, 4, -2, 127, 1));

        CacheTempData live = (CacheTempData) heard.get(0);
        // Same 0.28 added to the live value: 36.75 + 0.28 = 37.03.
        assertEquals(37.03f, live.getDisplayTemperature(), 0.001f);
        List<Float> stored = new ArrayList<>();
        for (Object o : heard.subList(1, heard.size())) {
            CacheTempData h = (CacheTempData) o;
            assertEquals(VDIType.FRAME_STATUS.HISTORY, h.frameStatus);
            stored.add(h.getDisplayTemperature());
        }
        // 36.0, then +4/16 and -2/16; 127 marks a gap, so the step after it is skipped
        assertEquals(3, stored.size());
        // Stored values carry the same 0.28: 36.0 + 0.28 = 36.28, then +0.25 gives 36.53, then
        // -0.125 gives 36.405.
        assertEquals(36.28f, stored.get(0), 0.001f);
        assertEquals(36.53f, stored.get(1), 0.001f);
        assertEquals(36.405f, stored.get(2), 0.001f);
    }

    @Test
    public void chargerRecordOfAPairedPatch() {
        StandInPatch plain = new StandInPatch("V20.12345678", null, "C0:00:00:00:00:01");
        reader.startDeviceDiscovery();
        air(plain.plainFrame(36.5f));
        air(plain.chargerFrame(1, 2, true, 0.3f));
        // The only event so far is the discovered device; the charger frame of the unpaired patch
        // was dropped.
        assertEquals("only the charger of a paired patch is reported", 1, heard.size());
        assertTrue(reader.addPDList("V20.12345678"));
        // Sent again after pairing with a different offset, so the check below tells this record
        // apart.
        air(plain.chargerFrame(1, 2, true, -0.125f));

        ChargerInfo charger = (ChargerInfo) heard.get(heard.size() - 1);
        assertEquals("V20.12345678", charger.getSerialNumber());
        // The digits 1 and 2 come back as "V1.2"; the offset passes through as sent.
        assertEquals("V1.2", charger.getChargerFirmware());
        assertEquals(VDIType.CHARGER_BATTERY_STATUS.LOW, charger.getBatteryStatus());
        assertEquals(-0.125f, charger.offset, 0.0001f);
    }

    // Advances the main looper's clock by the given seconds and runs whatever falls due.
    private void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
