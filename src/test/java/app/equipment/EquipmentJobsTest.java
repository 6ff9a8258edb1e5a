/*
 * Robolectric tests that drive the equipment tab, the pairing screen, the QR scanner, the monitor
 * and the device-info screen the way a user would, through clicks, touches and EventBus posts, and
 * then check views, started intents, dialogs, preferences and what the DataRepository holds. Every
 * test starts from setUp: a signed-in account with two profiles, the first one selected, and a
 * running TransmissionProcess. tearDown takes these down in reverse order. The tests share state
 * through singletons (AccountSession, DeviceManager, DataRepository, TemperatureSyncManager),
 * through static fields of BleDeviceManager2 and through the default shared preferences. The
 * helpers pairByScan and tap are reused by the later tests to pair a patch and to toggle a switch
 * by touch.
 */
package app.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.brirotro.zalnolia.app.login.AccountScreens.host;
import static com.brirotro.zalnolia.app.login.AccountScreens.idle;
import static org.robolectric.Shadows.shadowOf;
import static stubs.devices.StandInBleDevice.air;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotro.vdireader.VDIType;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.equipment.ConnectActivity;
import com.brirotro.zalnolia.app.login.AccountScreens;
import com.brirotro.zalnolia.app.login.SignUpActivity;
import com.brirotro.zalnolia.app.me.DeviceInfoActivity;
import com.brirotro.zalnolia.app.me.UseGuideActivity;
import com.brirotro.zalnolia.app.monitor.MonitorActivity;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.BaseResponeOldModel;
import com.brirotro.zalnolia.model.ChargerInfoModel;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.widget.seekbar.RangeSeekBar;
import com.github.mikephil.charting.charts.LineChart;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import app.api.DataRepository;
import app.ble2.BleDeviceManager2;
import app.ble2.ConnectionState;
import app.ble2.TemperatureSyncManager;
import app.device3.DeviceManager;
import app.event.RemoteTemperatureTimeOutEvent;
import app.session.AccountSession;
import app.session.ProfileManager;
import scanner.BaseScanFragment;
import stubs.host.TransmissionProcess;
import stubs.patch.StandInPatch;
import util.temperature.TemperatureUtils;

/**
 * The equipment tab, pairing, monitor and device info, each job through its screen, with the cloud
 * stand-in on loopback and the thermometer events the device path posts.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipmentJobsTest {
    /**
     * Owns the Application and the signed-in session helpers, so it has to be built before app is
     * read from it.
     */
    private final AccountScreens screens = new AccountScreens();
    private final Application app = screens.app;
    private Account account;
    private Profile first;
    private Profile second;
    private TransmissionProcess transmission;
    /**
     * The first of two patches with different ids and addresses, so that the second-patch test can
     * tell which one ended up connected.
     */
    private final StandInPatch patch = new StandInPatch("V20.12345678", null, "C0:00:00:00:00:11");
    private final StandInPatch otherPatch = new StandInPatch("V20.87654321", null, "C0:00:00:00:00:12");

    @Before
    public void setUp() throws Exception {
        // The order matters: the account must exist before profiles can be added to it, and the
        // profiles must exist before one can be selected.
        screens.start();
        account = screens.signedIn("13900000101");
        first = addProfile("Anna");
        second = addProfile("Ben");
        // Selecting the first profile makes it the current member, and reading() files its
        // temperatures under that same member.
        AccountSession.getInstance(app).selectProfile(first);
        idle();
        // The process is only created after the profile selection has settled, so the account it
        // loads from disk is the complete one.
        transmission = new TransmissionProcess(app);
        // the service's start loads the stored account into the (here shared) session
        AccountScreens.drainDisk();
        idle();
    }

    @After
    public void tearDown() {
        // Polling is stopped before the process and the screens are torn down, so no sync job
        // outlives the session that it reads from.
        TemperatureSyncManager.getInstance(app).stop();
        transmission.destroy();
        screens.stop();
    }

    // the member list of the tab switches the current member
    @Test
    public void memberListSwitchesTheCurrentMember() {
        // host() is imported from AccountScreens and attaches the fragment to an activity, which
        // is the activity returned here.
        AppCompatActivity host = host(new EquipmentFragment());
        // The handle opens the member list; it has to be visible before any of its rows can be
        // tapped.
        host.findViewById(R.id.llHandle).performClick();
        idle();
        RecyclerView members = host.findViewById(R.id.lvMembers);
        assertEquals(View.VISIBLE, members.getVisibility());
        // the column scrolls down to the list, whose row is tapped where it shows on the screen
        ((ScrollView) members.getParent().getParent()).fullScroll(View.FOCUS_DOWN);
        // Advances the main looper by one second so the scroll has settled before the row's
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The test expects the row at position 0 to be the second profile, which the assertions
        // below rely on.
        View row = members.findViewHolderForAdapterPosition(0).itemView;
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Dispatching DOWN then UP at the centre of the row through the decor view makes the hit
        // test pick the row, just as a finger would.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            host.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
        }
        idle();
        assertEquals(second.getProfileId(), AccountSession.getInstance(app).getProfileLiveData().getValue().getProfileId());
        assertEquals("Ben", ((TextView) host.findViewById(R.id.tvName)).getText().toString());
        // Picking a member also closes the list again.
        assertEquals(View.GONE, members.getVisibility());
    }

    // error path: Bluetooth off gives the prompt, not the pairing screen
    @Test
    public void connectWithBluetoothOffAsksToTurnItOn() {
        // With the adapter off, the Measure button must not start the pairing screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AppCompatActivity host = host(new EquipmentFragment());
        host.findViewById(R.id.btnMeasure).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // live reading with its level, battery, connect / disconnect
    @Test
    public void liveTemperatureAndConnectionButton() {
        AppCompatActivity host = host(new EquipmentFragment());
        Device device = new Device();
        device.setDeviceId("V20.12345678");
        // The tab reads these static fields when the connection event arrives, so they are set
        // before the post.
        BleDeviceManager2.currentDevice = device;
        BleDeviceManager2.connectionState = ConnectionState.Connected;
        // A Connected state turns the Measure button into its disconnect label and shows the
        // device id.
        EventBus.getDefault().post(ConnectionState.Connected);
        idle();
        assertEquals(host.getString(R.string.equip_text_temp_disconnect), text(host, R.id.btnMeasure));
        assertEquals("V20.12345678", text(host, R.id.tvDeviceName));

        EventBus.getDefault().post(reading(38.5f));
        idle();
        // The temperature text comes out of the tab's CELSIUS_FORMAT, and the battery text comes
        // from the 80f that reading() sets, shown as "80%".
        assertEquals(TemperatureUtils.CELSIUS_FORMAT.format(38.5f), text(host, R.id.tvTemp));
        assertEquals("80%", text(host, R.id.tvPower));

        BleDeviceManager2.connectionState = ConnectionState.UnConnected;
        EventBus.getDefault().post(ConnectionState.UnConnected);
        idle();
        // Once unconnected, the same button opens ConnectActivity instead.
        host.findViewById(R.id.btnMeasure).performClick();
        assertEquals(ConnectActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    // error path: remote monitoring without a bound phone leads to binding one
    @Test
    public void remoteMonitoringNeedsABoundPhone() {
        Account session = AccountSession.getInstance(app).getAccountLiveData().getValue();
        // Login type 3 together with a null phone is the case the tab treats as having no bound
        // phone.
        session.setLoginType(3);
        session.setPhone(null);
        AppCompatActivity host = host(new EquipmentFragment());
        host.findViewById(R.id.cbRemoteMonitor).performClick();
        AlertDialog dialog = (AlertDialog) AccountScreens.latestDialog();
        // Confirming the dialog opens SignUpActivity with type 2 in its extras, and the switch
        // must stay off.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent bind = shadowOf(host).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(2, bind.getIntExtra("type", 0));
        assertFalse(((CompoundButton) host.findViewById(R.id.cbRemoteMonitor)).isChecked());
    }

    // BLE scan list → the tapped thermometer is saved, connected by the service → back with the result
    @Test
    public void pairFromTheScanList() {
        // pairByScan already checks that the patch is connected and the screen is finishing; this
        // test also checks the saved device and the RESULT_OK result.
        ConnectActivity screen = pairByScan(host(new EquipmentFragment()), patch);
        assertEquals("V20.12345678", DeviceManager.getInstance(app).getCurrentDevice().getDeviceId());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    // QR code, first time after the guide; a text that is no device code is refused, a device code is saved
    @Test
    public void pairByQrCode() {
        ActivityController<ConnectActivity> pairing = Robolectric.buildActivity(ConnectActivity.class, ConnectActivity.createIntent(app)).setup();
        ConnectActivity screen = pairing.get();
        // The first tap opens the use guide instead of the scanner.
        screen.findViewById(R.id.tvSao).performClick();
        idle();
        assertEquals(UseGuideActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming plays the return from the guide, after which the same tap shows the
        // ScanCodeFragment in flConnect.
        pairing.pause().resume();
        idle();
        screen.findViewById(R.id.tvSao).performClick();
        idle();
        ScanCodeFragment scan = (ScanCodeFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flConnect);

        // A link that is not a device code gives the code-error toast and leaves the screen open.
        scan.handleScanResult(new Result("https://example/x", null, null, BarcodeFormat.QR_CODE));
        assertEquals(screen.getString(R.string.connect_text_code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // From this text the part after the slash becomes the device id and the part after "KEY:"
        // becomes the password; a device with a key is saved as ENCRYPTED.
        scan.handleScanResult(new Result("ABC/A12.34567890 KEY:ab1defgh", null, null, BarcodeFormat.QR_CODE));
        Device saved = DeviceManager.getInstance(app).getCurrentDevice();
        assertEquals("A12.34567890", saved.getDeviceId());
        assertEquals("ab1defgh", saved.getPassword());
        assertEquals(VDIType.DEVICE_TYPE.ENCRYPTED, saved.getDeviceType());
        assertTrue(screen.isFinishing());
    }

    // a refused code on the preview leaves the scanner reading; the right code shown next pairs
    @Test
    public void scannerReadsOnAfterARefusedCode() throws Exception {
        // The flag is preset so that the first tap opens the scanner directly, which is what the
        // following lines expect.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstEnterPareCode", false).apply();
        ConnectActivity screen = Robolectric.buildActivity(ConnectActivity.class, ConnectActivity.createIntent(app)).setup().get();
        screen.findViewById(R.id.tvSao).performClick();
        idle();
        ScanCodeFragment scan = (ScanCodeFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flConnect);
        ViewGroup frame = scan.getView().findViewById(R.id.flScan);
        // Under Robolectric no real surface is created, so surfaceCreated is called by hand with
        // the SurfaceView that is the last child of flScan, which opens the camera.
        scan.surfaceCreated(((SurfaceView) frame.getChildAt(frame.getChildCount() - 1)).getHolder());
        // The opened camera is held in a private field of BaseScanFragment, so it is read by
        // reflection in order to feed it preview frames.
        Field opened = BaseScanFragment.class.getDeclaredField("camera");
        opened.setAccessible(true);
        Camera camera = (Camera) opened.get(scan);

        // invokePreviewCallback hands the frame to the scanner as though the camera had produced
        // it.
        shadowOf(camera).invokePreviewCallback(preview(camera, "https://example/x"));
        assertEquals(screen.getString(R.string.connect_text_code_error), ShadowToast.getTextOfLatestToast());
        // Two seconds of main-looper time pass, so any pause the scanner takes after a refused
        // code runs out before the next frame comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A device code without a key is accepted too, and the pairing screen finishes.
        shadowOf(camera).invokePreviewCallback(preview(camera, "ABC/V20.12345678"));
        assertEquals("V20.12345678", DeviceManager.getInstance(app).getCurrentDevice().getDeviceId());
        assertTrue(screen.isFinishing());
    }

    /** A camera preview frame (its luminance plane) showing this text as a QR code. */
    private static byte[] preview(Camera camera, String text) throws Exception {
        // The frame is built for whatever preview size the camera reports, so it always matches
        // the size the scanner expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is a square with sides equal to the preview height, so it fits inside the
        // frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // The frame has width*height bytes of luminance followed by half as many chroma bytes; for
        // example a 640×480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only columns x < height hold the code; the columns to the right and the
                // luminance of any module that is not dark are set to white.
                boolean dark = x < size.height && code.get(x, y);
                // Only the luminance plane is written; the chroma bytes stay 0.
                frame[y * size.width + x] = dark ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    // the alarm settings sheet saves the member's thresholds in the cloud
    @Test
    public void alarmSettingsAreSaved() throws Exception {
        AppCompatActivity host = host(new EquipmentFragment());
        // Settings opens the sheet under the tag "BottomSettingDialog", which is the tag it is
        // then looked up by.
        host.findViewById(R.id.btnSetting).performClick();
        idle();
        AlertSettingSheet sheet = (AlertSettingSheet) host.getSupportFragmentManager().findFragmentByTag("BottomSettingDialog");
        assertNotNull(sheet);
        ((RangeSeekBar) sheet.getView().findViewById(R.id.rangeSeekBar)).setProgress(36.5f, 38.5f);
        // The Fahrenheit choice is stored as temperature show type 1, as the last assertion checks
        // against the 2 that addProfile saved.
        sheet.getView().findViewById(R.id.rbF).performClick();
        sheet.getView().findViewById(R.id.btSave).performClick();
        // Saving goes to the cloud off the main thread, so the test waits for the sheet to close
        // before it reads anything back.
        AccountScreens.waitFor("the sheet closed", () -> sheet.getDialog() == null || !sheet.getDialog().isShowing());
        AccountScreens.ListResult<Profile> stored = new AccountScreens.ListResult<>();
        // The profiles are read back from the repository, which proves the values were stored
        // there and not only shown in the sheet.
        DataRepository.getInstance(app).getProfiles(null, account, stored);
        Profile saved = null;
        for (Profile p : stored.get()) {
            if (p.getProfileId().equals(first.getProfileId())) {
                saved = p;
            }
        }
        // Floats are compared within 0.01.
        assertEquals(36.5f, saved.getAlertThresholdMin(), 0.01f);
        assertEquals(38.5f, saved.getAlertThresholdMax(), 0.01f);
        assertEquals(1, saved.getTemperatureShowType().intValue());
    }

    // a save whose reply comes after the screen was put in the background closes the sheet
    @Test
    public void alarmSettingsSavedInTheBackground() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // The fragment is added by hand here, unlike host(), so that the test keeps the controller
        // it needs to stop the activity.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EquipmentFragment()).commitNow();
        controller.get().findViewById(R.id.btnSetting).performClick();
        idle();
        AlertSettingSheet sheet = (AlertSettingSheet) controller.get().getSupportFragmentManager().findFragmentByTag("BottomSettingDialog");
        // The activity is stopped before Save, so the reply arrives while the screen is in the
        // background.
        controller.pause().stop();
        sheet.getView().findViewById(R.id.btSave).performClick();
        // The sheet counts as closed once it is no longer attached to the fragment manager.
        AccountScreens.waitFor("the sheet closed", () -> !sheet.isAdded());
    }

    // the switch turns the flag on, starts polling the cloud; the time-out is reported
    @Test
    public void remoteMonitoringStartsPollingAndReportsTheTimeOut() throws Exception {
        AppCompatActivity host = host(new EquipmentFragment());
        host.findViewById(R.id.cbRemoteMonitor).performClick();
        // Polling is started asynchronously, so the test waits on the running LiveData of the sync
        // manager.
        AccountScreens.waitFor("polling started", () -> Boolean.TRUE.equals(TemperatureSyncManager.getInstance(app).getRunningLiveData().getValue()));
        idle();
        // Turning the switch on also sets the monitor flag on the current profile to 1 and shows
        // the cloud icon.
        assertEquals(1, AccountSession.getInstance(app).getProfileLiveData().getValue().getIsMonitorEnabled());
        assertEquals(View.VISIBLE, host.findViewById(R.id.ivCloud).getVisibility());

        // A time-out event from polling shows "N/A" in place of a temperature and opens a dialog.
        EventBus.getDefault().post(new RemoteTemperatureTimeOutEvent());
        idle();
        assertEquals("N/A", text(host, R.id.tvTemp));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // the monitor shows the day's readings of the current member
    @Test
    public void monitorShowsTheDaysReadings() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Three readings of 37, 38 and 39 are made, timed 15, 10 and 5 minutes ago, so they
            // all fall on the same day.
            Temperature t = reading(37f + i);
            // For example, for i = 0 this gives (3 - 0) * 5 * 60 * 1000 = 900000 ms, or 15
            // minutes.
            t.setRecordTime(System.currentTimeMillis() - (3 - i) * 5 * 60 * 1000L);
            AccountScreens.Result<BaseResponeOldModel> saved = new AccountScreens.Result<>();
            DataRepository.getInstance(app).saveTemperature(null, t, saved);
            saved.get();
        }
        MonitorActivity screen = Robolectric.buildActivity(MonitorActivity.class, MonitorActivity.createIntent(app)).setup().get();
        // The chart fills in asynchronously, so the test waits until a LineChart exists somewhere
        // under flMonitor and holds three entries.
        AccountScreens.waitFor("three readings charted", () -> chart(screen.findViewById(R.id.flMonitor)) != null
                && chart(screen.findViewById(R.id.flMonitor)).getData().getEntryCount() == 3);
    }

    // device id, firmware, charger firmware and battery from the device events
    @Test
    public void deviceInfoShowsTheDeviceEvents() {
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        Device device = new Device();
        device.setDeviceId("V20.12345678");
        device.setFirmwareVersion("1.3");
        // The screen takes the id and firmware from a Device event and the charger data from a
        // ChargerInfoModel event.
        EventBus.getDefault().post(device);
        ChargerInfoModel charger = new ChargerInfoModel();
        charger.setChargerFw("V2.1");
        charger.setCharger_battery_status(VDIType.CHARGER_BATTERY_STATUS.LOW);
        EventBus.getDefault().post(charger);
        idle();
        assertEquals("V20.12345678", text(screen, R.id.tvSn));
        assertEquals("1.3", text(screen, R.id.tvFrameVersion));
        assertEquals("V2.1", text(screen, R.id.tvChargerVersion));
        // A LOW charger battery status is shown with its low-battery string.
        assertEquals(screen.getString(R.string.device_info_charger_battery_low), text(screen, R.id.tvChargerBattery));
    }

    // the first-use tips are shown over the tab once
    @Test
    public void firstUseTipsShowOnce() {
        EquipmentFragment tab = new EquipmentFragment();
        AppCompatActivity host = host(tab);
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        int before = decor.getChildCount();
        // The first call puts the tips over the window as one more child of the decor view.
        tab.showGuide();
        assertEquals(before + 1, decor.getChildCount());
        // Removing that child plays the user closing the tips, so the second call has to add
        // nothing.
        decor.removeViewAt(before);
        tab.showGuide();
        assertEquals(before, decor.getChildCount());
    }

    // after the tab's Disconnect another patch is paired by scan
    @Test
    public void secondPatchPairedAfterADisconnect() {
        AppCompatActivity tab = host(new EquipmentFragment());
        pairByScan(tab, patch);
        // On a connected tab, Measure is Disconnect: it drops the link and removes "lastDevice"
        // from the preferences.
        tab.findViewById(R.id.btnMeasure).performClick();
        idle();
        assertEquals(ConnectionState.UnConnected, BleDeviceManager2.connectionState);
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("lastDevice", null));

        // The old patch is still advertising, but the tap is on the new one, which ends up as the
        // current device.
        pairByScan(tab, otherPatch, patch);
        assertEquals("V20.87654321", BleDeviceManager2.currentDevice.getDeviceId());
    }

    // one tap on the switch is one toggle: refused while a patch is connected, which stays connected
    @Test
    public void remoteMonitorSwitchTappedWithAPatchConnectedLeavesItConnected() {
        AppCompatActivity tab = host(new EquipmentFragment());
        pairByScan(tab, patch);
        CompoundButton monitor = tab.findViewById(R.id.cbRemoteMonitor);
        // The switch is toggled by a real touch rather than by performClick, so a single gesture
        // gives exactly one toggle.
        tap(monitor);
        assertEquals(ConnectionState.Connected, BleDeviceManager2.connectionState);
        // The stored last device still names the connected patch, so turning the switch on has not
        // disconnected it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("lastDevice", "").contains("V20.12345678"));
        assertFalse(monitor.isChecked());
        // The refusal comes with the remote-check message in its dialog.
        assertEquals(tab.getString(R.string.dialog_remote_check),
                ((TextView) AccountScreens.latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    // ---- helpers ----

    /**
     * Pairs a patch as a user does: the tab's Match opens the pairing screen, its Match scans while
     * the patches advertise, and the patch tapped in the list is connected by the service.
     */
    private ConnectActivity pairByScan(AppCompatActivity tab, StandInPatch chosen, StandInPatch... others) {
        // On a tab with no device connected, Measure opens the pairing screen; its intent is
        // captured here and used to start it.
        tab.findViewById(R.id.btnMeasure).performClick();
        Intent pairing = shadowOf(tab).getNextStartedActivity();
        ConnectActivity screen = Robolectric.buildActivity(ConnectActivity.class, pairing).setup().get();
        idle();
        // Match starts the BLE scan, so the frames that air() sends after this are seen by it.
        screen.findViewById(R.id.btnConnect).performClick();
        idle();
        // The other patches advertise first, so they fill the positions before the chosen one,
        // which ends up at index others.length.
        for (StandInPatch other : others) {
            air(other.plainFrame(36.5f));
        }
        air(chosen.plainFrame(36.5f));
        RecyclerView list = screen.findViewById(R.id.rv);
        // The RecyclerView has no parent layout here, so it is measured and laid out by hand
        // before any view holder exists.
        layout(list);
        // Each advertising patch must show up exactly once; a duplicate or a missing row would
        // make the count differ from others.length + 1.
        assertEquals(others.length + 1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(others.length).itemView.performClick();
        idle();
        // After the tap the chosen patch advertises once more, so the service can find it and
        // connect.
        air(chosen.plainFrame(36.5f));
        // One second of main-looper time lets the connection reach Connected and the screen
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ConnectionState.Connected, BleDeviceManager2.connectionState);
        assertTrue(screen.isFinishing());
        return screen;
    }

    /** A finger's tap: down and up on the view. */
    private static void tap(View view) {
        // DOWN and UP are 50 ms apart at point (1, 1) inside the view, which is short enough to
        // count as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * Saves a profile through the repository, registers the saved copy with ProfileManager and
     * returns that copy, which carries the profile id.
     */
    private Profile addProfile(String name) throws Exception {
        Profile profile = new Profile();
        profile.setAccountId(account.getAccountId());
        profile.setProfileName(name);
        profile.setAgeRange(1002);
        profile.setGender("F");
        // Show type 2 is the starting value that the alarm-settings test expects to see changed to
        // 1.
        profile.setTemperatureShowType(2);
        AccountScreens.Result<Profile> saved = new AccountScreens.Result<>();
        DataRepository.getInstance(app).updateProfile(null, profile, saved);
        ProfileManager.getInstance(app).addProfile(saved.get());
        return saved.get();
    }

    /**
     * Builds a NORMAL reading for the first profile and the first patch's id with raw and
     * processed values equal; the battery of 80 is what the tab shows as "80%".
     */
    private Temperature reading(float value) {
        Temperature t = new Temperature();
        t.setAccountId(account.getAccountId());
        t.setProfileId(first.getProfileId());
        t.setDeviceId("V20.12345678");
        t.setDeviceBattery(80f);
        t.setRaw(value);
        t.setProcessed(value);
        t.setRecordTime(System.currentTimeMillis());
        t.setTemperatureStatus(VDIType.TEMPERATURE_STATUS.NORMAL);
        return t;
    }

    /**
     * Depth-first search of the view tree that returns the first LineChart found, or null if there
     * is none.
     */
    private static LineChart chart(View view) {
        if (view instanceof LineChart) {
            return (LineChart) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LineChart found = chart(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Throws a ClassCastException if the id is not a TextView, and a NullPointerException if the
     * view is not present.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Width is exactly 1080, and height may grow up to 1920 before layout uses the height that was
     * measured.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }
}
