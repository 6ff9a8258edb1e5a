/*
 * Drives the thermometer path end to end: each test signs in with a profile, saves a device
 * through DeviceManager, has TransmissionProcess deliver the service starts, broadcasts
 * advertisement frames with air, and advances the main looper's clock so scheduled work runs.
 * Every EventBus post is recorded in events; last, notification, eventually and await read back
 * the latest event of a type, posted notifications and stored or uploaded readings. Static state
 * of BleDeviceManager2 is read directly, and one private field and one private method are reached
 * by reflection. tearDown undoes the bus registration, the transmission process and the cloud
 * after every test.
 */
package com.brirotro.zalnolia.device.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.devices.StandInBleDevice.air;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.vdireader.VDIType;
import com.brirotro.vdireaderimpl.V200Device;
import com.brirotro.vdireaderimpl.VDIBleThermometer;
import com.brirotro.zalnolia.app.login.AccountScreens;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.ChargerInfoModel;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.api.ApiRequest;
import app.api.DataRepository;
import app.ble2.BleDeviceManager2;
import app.ble2.ConnectionState;
import app.ble2.TemperatureSyncManager;
import app.callback.ListCallback;
import app.device2.DeviceConnector;
import app.device3.DeviceManager;
import app.error.NetworkError;
import app.event.ConnectErrorEvent;
import app.event.DeviceLostEvent;
import app.event.LostTemperatureEvent;
import app.session.AccountSession;
import com.brirotro.zalnolia.broadcast.ClientBroadcastReceiver;
import stubs.host.TransmissionProcess;
import stubs.patch.StandInPatch;

/**
 * The thermometer path as the screens drive it: app.device3 (client) → Messenger →
 * TransmissionServer / app.device2 → app.ble2 → the VV200 reader, which reads the advertisements
 * of the stand-in patch and charger through Robolectric's BLE scanner; results come back as the
 * EventBus events the screens subscribe to, notifications, and readings in the store and cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.brirotro.vdireaderimpl", "app.ble2", "app.device2", "app.device3", "util"})
public class ThermometerPathTest {

    // Id of the patch that advertises plain frames.
    private static final String PLAIN_ID = "V20.12345678";
    // Id of the patch whose encrypted frames need PASSWORD.
    private static final String SECURE_ID = "F53.00150851";
    private static final String PASSWORD = "ab1defgh";

    // Application context shared by every helper and singleton lookup.
    private Application app;
    private final AccountScreens screens = new AccountScreens();
    private Profile profile;
    private TransmissionProcess transmission;
    // All bus events in arrival order; copy-on-write because posts can come from other threads
    // while the test iterates the list.
    private final List<Object> events = new CopyOnWriteArrayList<>();
    // The plain patch has no password; each patch gets its own address.
    private final StandInPatch plain = new StandInPatch(PLAIN_ID, null, "C0:00:00:00:00:01");
    private final StandInPatch secure = new StandInPatch(SECURE_ID, PASSWORD, "C0:00:00:00:00:02");

    // The parameter type is Object, so this one subscriber receives every event type posted on the
    // default bus.
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // Starts SystemClock at the current wall time, so the later advances made with later()
        // count from there.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = ApplicationProvider.getApplicationContext();
        // Order: cloud and session, then a signed-in profile, then the transmission process;
        // registering on the bus last keeps events posted during setup out of events.
        screens.start();
        signInWithProfile();
        transmission = new TransmissionProcess(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Reverse of setUp: bus, transmission process, then the cloud.
        EventBus.getDefault().unregister(this);
        transmission.destroy();
        screens.cloud.stop();
    }

    // ---- jobs ----

    @Test
    public void findsPatchesByScan() {
        List<Device> found = new ArrayList<>();
        // found collects each device the listener reports, in order; the plain frame is aired
        // first, so index 0 is the plain patch.
        DeviceManager.getInstance(app).bindListener(found::add);
        deliverStarts();
        air(plain.plainFrame(36.5f));
        air(secure.encryptedFrame(36.0f, 80, 1, 3));

        // Two distinct patches give two entries, with the device type taken from the kind of
        // frame.
        assertEquals(2, found.size());
        assertEquals(PLAIN_ID, found.get(0).getDeviceId());
        assertEquals(VDIType.DEVICE_TYPE.NORMAL, found.get(0).getDeviceType());
        assertEquals(SECURE_ID, found.get(1).getDeviceId());
        assertEquals(VDIType.DEVICE_TYPE.ENCRYPTED, found.get(1).getDeviceType());
        // Scanning is still on after both patches are found.
        assertTrue(BleDeviceManager2.monitoring);
    }

    @Test
    public void pairsAndRemembersTheDevice() {
        // connect already asserts Connected; this test checks what pairing leaves behind.
        connect(device(PLAIN_ID, VDIType.DEVICE_TYPE.NORMAL, null), plain.plainFrame(36.5f));

        assertEquals(ConnectionState.Connected, BleDeviceManager2.connectionState);
        assertTrue(events.contains(ConnectionState.Connected));
        // lastDevice holds the saved device as text; the test only checks that it contains the id.
        String saved = PreferenceManager.getDefaultSharedPreferences(app).getString("lastDevice", null);
        assertNotNull(saved);
        assertTrue(saved, saved.contains(PLAIN_ID));
        assertEquals(PLAIN_ID, DeviceManager.getInstance(app).getCurrentDevice().getDeviceId());
    }

    @Test
    public void livePlainTemperatures() {
        connect(device(PLAIN_ID, VDIType.DEVICE_TYPE.NORMAL, null), plain.plainFrame(36.5f));
        // Screen off, three seconds pass, then a new frame: the expected processed value is 36.75
        // + 0.28 = 37.03.
        background();
        later(3);
        air(plain.plainFrame(36.75f));

        Temperature t = last(Temperature.class);
        assertEquals(36.75f + 0.28f, t.getProcessed(), 0.001f);
        assertEquals(PLAIN_ID, t.getDeviceId());
        assertEquals(profile.getProfileId(), t.getProfileId());
        // DeviceManager keeps the same reading as its last temperature, compared with equals.
        assertEquals(t, DeviceManager.getInstance(app).getLastTemperature());
    }

    @Test
    public void liveEncryptedTemperaturesNeedThePassword() {
        // the password of the QR text; a wrong one is refused with error 101
        DeviceManager.getInstance(app).saveDevice(device(SECURE_ID, VDIType.DEVICE_TYPE.ENCRYPTED, "ab1defgx"), null);
        // The saved password differs from PASSWORD in its last character, so the encrypted frame
        // cannot be read and the connect fails with code 101.
        deliverStarts();
        air(secure.encryptedFrame(36.0f, 80, 1, 3));
        later(1);
        assertEquals(101, last(ConnectErrorEvent.class).code);
        assertEquals(ConnectionState.UnConnected, BleDeviceManager2.connectionState);

        // Cleared so last() sees only events from the second attempt.
        events.clear();
        DeviceManager.getInstance(app).saveDevice(device(SECURE_ID, VDIType.DEVICE_TYPE.ENCRYPTED, PASSWORD), null);
        // After the right password is saved, only the service starts are delivered and one second
        // passes before the state is checked; no new frame is aired in between.
        deliverStarts();
        later(1);
        assertEquals(ConnectionState.Connected, BleDeviceManager2.connectionState);
        background();
        later(3);
        air(secure.encryptedFrame(37.0f, 76, 1, 4));

        Temperature t = last(Temperature.class);
        // 37.0 + 0.28 = 37.28; battery 76 comes from the frame, and firmware V1.4 is read after a
        // frame whose last two arguments are 1 and 4.
        assertEquals(37.28f, t.getProcessed(), 0.001f);
        assertEquals(76f, t.getDeviceBattery(), 0f);
        assertEquals("V1.4", BleDeviceManager2.currentDevice.getFirmwareVersion());
    }

    @Test
    public void cachedAndHistoryFrames() throws Exception {
        // A third patch with its own id and address, paired as a normal device and fed cached
        // frames.
        StandInPatch cached = new StandInPatch("F53.00150852", null, "C0:00:00:00:00:03");
        connect(device("F53.00150852", VDIType.DEVICE_TYPE.NORMAL, null), cached.cachedRealtimeFrame(36.25f, 90, 2, 1));
        background();
        later(3);
        air(cached.cachedRealtimeFrame(36.5f, 88, 2, 1));
        // 36.5 + 0.28 = 36.78.
        assertEquals(36.78f, last(Temperature.class).getProcessed(), 0.001f);

        later(3);
        air(cached.cachedHistoryFrame(3, 36.75f, 36.0f, 4, -2));
        // The history frame's current reading gives 36.75 + 0.28 = 37.03.
        assertEquals(37.03f, last(Temperature.class).getProcessed(), 0.001f);
        // the stored readings (36.0, +4/16, -2/16, each with the 0.28 offset) are kept
        List<Float> values = new ArrayList<>();
        // Worked: 36.0 + 0.28 = 36.28, plus 4/16 gives 36.53, minus 2/16 gives 36.405; values is
        // cleared each round so results left from an earlier poll do not count.
        assertTrue(values.toString(), eventually(() -> {
            values.clear();
            for (Temperature s : this.<Temperature>await(cb -> DataRepository.getInstance(app).getTemperatures(null, profile, 0L, Long.MAX_VALUE, cb))) {
                // Rounding to three decimals lets contains() match the float literals despite
                // float error.
                values.add(Math.round(s.getProcessed() * 1000) / 1000f);
            }
            return values.contains(36.28f) && values.contains(36.53f) && values.contains(36.405f);
        }));
    }

    @Test
    public void chargerInfoAndDeviceInfo() {
        connect(device(PLAIN_ID, VDIType.DEVICE_TYPE.NORMAL, null), plain.plainFrame(36.5f));
        background();
        // A single charger frame after screen-off, with no clock advance before it.
        air(plain.chargerFrame(1, 2, true, 0.3f));

        ChargerInfoModel charger = last(ChargerInfoModel.class);
        assertEquals(PLAIN_ID, charger.getDeviceId());
        assertEquals("V1.2", charger.getChargerFw());
        assertEquals(VDIType.CHARGER_BATTERY_STATUS.LOW, charger.getCharger_battery_status());
        // Notification id 103 is expected after the charger frame.
        assertNotNull(notification(103));
        // the charger's offset now applies to the patch's readings
        later(3);
        air(plain.plainFrame(36.5f));
        // The expected 36.8 is 36.5 + 0.3, the last charger-frame argument, where the same raw
        // value gave 36.78 with 0.28 before.
        assertEquals(36.8f, last(Temperature.class).getProcessed(), 0.001f);
    }

    @Test
    public void highTemperatureAlarmAfterWarmUp() {
        connect(device(SECURE_ID, VDIType.DEVICE_TYPE.ENCRYPTED, PASSWORD), secure.encryptedFrame(36.0f, 80, 1, 3));
        background();
        later(3);
        air(secure.encryptedFrame(38.5f, 80, 1, 3));
        // Three seconds after pairing the status is WARMUP and no notification 100 is posted,
        // although 38.5 + 0.28 is above the profile's 38.0 maximum.
        assertEquals(VDIType.TEMPERATURE_STATUS.WARMUP, last(Temperature.class).getTemperatureStatus());
        assertNull("no alarm while warming up", notification(100));

        // 150 seconds later the same frame gives NORMAL status and notification 100; its text
        // holds 38.8, which is 38.78 to one decimal.
        later(150);
        air(secure.encryptedFrame(38.5f, 80, 1, 3));
        assertEquals(VDIType.TEMPERATURE_STATUS.NORMAL, last(Temperature.class).getTemperatureStatus());
        Notification alarm = notification(100);
        assertNotNull(alarm);
        assertEquals("Temperature alarm", alarm.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(alarm.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("38.8"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The Warning channel's sound uri ends with the raw alarm resource id.
        assertTrue(nm.getNotificationChannel("Warning").getSound().toString().endsWith("/" + com.brirotro.zalnolia.R.raw.alarm));
    }

    @Test
    public void readingsAreStoredAndUploadedOnTheTimer() throws Exception {
        connect(device(PLAIN_ID, VDIType.DEVICE_TYPE.NORMAL, null), plain.plainFrame(36.5f));
        background();
        later(3);
        air(plain.plainFrame(36.5f));
        // The lower bound is one below this reading's record time, and exactly one reading is
        // expected back from the cloud.
        Temperature live = last(Temperature.class);
        // a connected reading goes to the cloud at once (the upload runs on its own thread)
        assertTrue(eventually(() -> this.<Temperature>await(cb -> DataRepository.getInstance(app)
                .getLatestTemperature(null, profile, live.getRecordTime() - 1, cb)).size() == 1));

        // with the cloud away, readings stay unsynced until the upload timer runs
        screens.cloud.stop();
        // With the cloud stopped, 37.0 + 0.28 = 37.28 must be stored with sync not TRUE; a null
        // sync counts as unsynced.
        later(3);
        air(plain.plainFrame(37.0f));
        assertTrue(eventually(() -> this.<Temperature>await(cb -> DataRepository.getInstance(app).getTemperatures(null, profile, 0L, Long.MAX_VALUE, cb))
                .stream().anyMatch(r -> Math.abs(r.getProcessed() - 37.28f) < 0.001f && !Boolean.TRUE.equals(r.getSync()))));
        // The cloud is restarted and its base url handed to ApiRequest again before the upload
        // runs.
        screens.cloud.start(0);
        ApiRequest.setBaseUrl(app, screens.cloud.getBaseUrl());
        // the task TemperatureSyncManager.startUploadTimer schedules every 3 minutes
        Method upload = TemperatureSyncManager.class.getDeclaredMethod("uploadTemperatures");
        upload.setAccessible(true);
        upload.invoke(TemperatureSyncManager.getInstance(app));
        assertTrue(eventually(() -> this.<Temperature>await(cb -> DataRepository.getInstance(app).getLatestTemperature(null, profile, 0L, cb))
                .stream().anyMatch(r -> Math.abs(r.getProcessed() - 37.28f) < 0.001f)));
    }

    @Test
    public void lostDeviceAndMissedTemperature() throws Exception {
        connect(device(PLAIN_ID, VDIType.DEVICE_TYPE.NORMAL, null), plain.plainFrame(36.5f));
        later(3);
        // the reader's temperature task, run as its timer would every 16 s without an advertisement
        V200Device patch = reader().findDevice(PLAIN_ID);
        // Twenty runs 16 s apart: 320 s of simulated time with no advertisement.
        for (int i = 0; i < 20; i++) {
            later(16);
            patch.getTemperatureTask().run();
        }
        // Runs the posted work that is expected to deliver DeviceLostEvent and notification 105.
        idle();
        assertNotNull(last(DeviceLostEvent.class));
        assertNotNull(notification(105));

        // five minutes without a reading on the client
        later(300);
        // LostTemperatureEvent is expected once another 300 s pass with no reading on the client.
        assertNotNull(last(LostTemperatureEvent.class));
    }

    @Test
    public void reconnectsWhenBluetoothComesBackAndOnUnlock() {
        connect(device(PLAIN_ID, VDIType.DEVICE_TYPE.NORMAL, null), plain.plainFrame(36.5f));
        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        // STATE_OFF is expected to drop the connection.
        app.sendBroadcast(off);
        idle();
        assertEquals(ConnectionState.UnConnected, BleDeviceManager2.connectionState);

        // The reconnect is triggered by STATE_TURNING_ON, not STATE_ON.
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON);
        app.sendBroadcast(on);
        later(3);
        air(plain.plainFrame(36.5f));
        later(1);
        assertEquals(ConnectionState.Connected, BleDeviceManager2.connectionState);

        // unlocking the phone (the service's receiver) reconnects after a drop as well
        app.sendBroadcast(off);
        idle();
        // ACTION_USER_PRESENT goes to the service's receiver; unlike the client path below, no
        // deliverStarts is needed.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        air(plain.plainFrame(36.5f));
        later(1);
        assertEquals(ConnectionState.Connected, BleDeviceManager2.connectionState);

        // and so does the screens' receiver, through the client
        app.sendBroadcast(off);
        idle();
        // Called directly rather than broadcast; the client then needs deliverStarts for the
        // service start it requests.
        new ClientBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        deliverStarts();
        air(plain.plainFrame(36.5f));
        later(1);
        assertEquals(ConnectionState.Connected, BleDeviceManager2.connectionState);
    }

    @Test
    public void disconnectForgetsTheDevice() {
        connect(device(PLAIN_ID, VDIType.DEVICE_TYPE.NORMAL, null), plain.plainFrame(36.5f));
        // Disconnecting through DeviceManager is expected to clear the current device and the
        // lastDevice preference.
        DeviceManager.getInstance(app).disconnect();
        idle();

        assertEquals(ConnectionState.UnConnected, BleDeviceManager2.connectionState);
        assertNull(BleDeviceManager2.currentDevice);
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("lastDevice", null));
        // the patch is no longer read
        events.clear();
        later(3);
        air(plain.plainFrame(36.5f));
        // The event list serves as the failure message.
        assertFalse(events.toString(), events.stream().anyMatch(e -> e instanceof Temperature));
    }

    @Test
    public void disconnectRightAfterTheDeviceIsFound() {
        DeviceManager.getInstance(app).saveDevice(device(PLAIN_ID, VDIType.DEVICE_TYPE.NORMAL, null), null);
        deliverStarts();
        air(plain.plainFrame(36.5f));
        // the connect to the found patch waits 200 ms; the user disconnects before it runs
        DeviceManager.getInstance(app).disconnect();
        // idle runs the disconnect, then one second passes the pending connect's delay, which must
        // leave the patch unconnected and scanning off.
        idle();
        later(1);

        assertEquals(ConnectionState.UnConnected, BleDeviceManager2.connectionState);
        assertFalse(BleDeviceManager2.monitoring);
    }

    @Test
    public void cancelledConnectStopsTheSearch() {
        DeviceManager.getInstance(app).saveDevice(device(PLAIN_ID, VDIType.DEVICE_TYPE.NORMAL, null), null);
        deliverStarts();
        // Cancelled after the service start is delivered and before any frame is aired.
        DeviceConnector.getInstance(app).cancelManualConnect();
        idle();
        air(plain.plainFrame(36.5f));
        later(1);

        assertFalse(BleDeviceManager2.monitoring);
        assertEquals(ConnectionState.UnConnected, BleDeviceManager2.connectionState);
    }

    // ---- helpers ----

    private void signInWithProfile() throws Exception {
        // signedIn returns the account whose id the new profile takes.
        Account account = screens.signedIn("13900000001");
        Profile p = new Profile(account.getAccountId());
        p.setProfileName("Mia");
        p.setGender(Profile.GENDER_FEMALE);
        AccountScreens.Result<Profile> added = new AccountScreens.Result<>();
        // updateProfile answers through Result; the test keeps the returned profile, not p, so it
        // carries what the repository stored.
        DataRepository.getInstance(app).updateProfile(null, p, added);
        profile = added.get();
        // Alarm limits 35.0 to 38.0 with warnings on and interval 0; the alarm test relies on 38.5
        // + 0.28 exceeding the 38.0 maximum.
        profile.setAlertThresholdMin(35.0f);
        profile.setAlertThresholdMax(38.0f);
        profile.setWarnEnable(true);
        profile.setAlertInterval(0L);
        profile.setTemperatureShowType(2);
        // Selected, then idled so the selection reaches observers before any device is saved.
        AccountSession.getInstance(app).selectProfile(profile);
        idle();
    }

    private static Device device(String id, VDIType.DEVICE_TYPE type, String password) {
        // Only the id, type and password are set; password is null for normal patches.
        Device d = new Device();
        d.setDeviceId(id);
        d.setDeviceType(type);
        d.setPassword(password);
        return d;
    }

    /** Pairs as the pairing screens do, with the patch advertising frame. */
    private void connect(Device device, ScanResult frame) {
        // Save, deliver starts, air the frame, advance one second; the final assertion makes every
        // caller stop early if pairing did not happen.
        DeviceManager.getInstance(app).saveDevice(device, null);
        deliverStarts();
        air(frame);
        later(1);
        assertEquals(ConnectionState.Connected, BleDeviceManager2.connectionState);
    }

    /** Screen off: the reader keeps scanning in the background instead of waking on its timers. */
    private void background() {
        // Broadcast, then idle so the receivers run before the next frame.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
    }

    /** The system starting the service for each startForegroundService the client made. */
    private void deliverStarts() {
        // Delivers each start the client asked for, then runs the work it posted.
        transmission.deliverStarts();
        idle();
    }

    private VDIBleThermometer reader() {
        try {
            // bleReader is declared on BleDeviceManager2 but read from the DeviceConnector
            // instance, so that instance must be a BleDeviceManager2 for Field.get to succeed.
            Field f = app.ble2.BleDeviceManager2.class.getDeclaredField("bleReader");
            f.setAccessible(true);
            return (VDIBleThermometer) f.get(DeviceConnector.getInstance(app));
        } catch (ReflectiveOperationException e) {
            // Reflection failures turn into test failures.
            throw new AssertionError(e);
        }
    }

    private Notification notification(int id) {
        // Matches the notification posted under id by identity; returns null when nothing is
        // posted under that id.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id) == n) {
                return n;
            }
        }
        return null;
    }

    private <T> T last(Class<T> type) {
        // Scans from the end, so the most recent event of the type wins; if there is none, the
        // test fails with the whole event list.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) {
                return type.cast(events.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + events);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void later(int seconds) {
        // Advances the main looper's clock by the given seconds, running every task due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    /** The store and the cloud answer on their own threads: wait up to 30 s for the check. */
    private boolean eventually(Check check) throws Exception {
        // 150 rounds of 200 ms, about 30 s; each round idles the main looper so callbacks posted
        // there can run, and one last check decides the result.
        for (int i = 0; i < 150; i++) {
            if (check.holds()) {
                return true;
            }
            idle();
            Thread.sleep(200);
        }
        return check.holds();
    }

    private interface Call<C> {
        void run(C callback);
    }

    private <T> List<T> await(Call<ListCallback<T>> call) throws InterruptedException {
        List<T> out = new ArrayList<>();
        // Counted down on success or error, so an error leaves the list empty instead of failing
        // here.
        CountDownLatch done = new CountDownLatch(1);
        call.run(new ListCallback<T>() {
            @Override public void onSuccess(List<T> list) { out.addAll(list); done.countDown(); }
            @Override public void onError(NetworkError error) { done.countDown(); }
        });
        waitFor(done);
        return out;
    }

    private void waitFor(CountDownLatch done) throws InterruptedException {
        // Up to 300 rounds of idle plus a 100 ms wait, about 30 s; idling between waits lets
        // callbacks queued on the main looper run on the test thread.
        for (int i = 0; i < 300 && done.getCount() > 0; i++) {
            idle();
            done.await(100, TimeUnit.MILLISECONDS);
        }
        // Fails with "no answer" if neither callback ran in time.
        assertEquals("no answer", 0, done.getCount());
    }
}
