package com.brirotro.zalnolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.login.AccountScreens;
import com.brirotro.zalnolia.app.login.SignInActivity;
import com.brirotro.zalnolia.app.member.MemberAddActivity;
import com.brirotro.zalnolia.app.welcome.WelcomeActivity;
import com.brirotro.zalnolia.app.equipment.ConnectActivity;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.sdk.common.exception.BrirotroCrashHandler;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.api.DataRepository;
import app.ble2.BleDeviceManager2;
import app.ble2.ConnectionState;
import app.device3.DeviceManager;
import app.device3.SensorManager;
import app.json.JsonConverter;
import app.session.AccountSession;
import event.LogoutEvent;
import stubs.host.TransmissionProcess;

/** The start: the launcher splash routes to welcome, sign-in or the main screen, whose tabs and exits work. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AccountScreens screens = new AccountScreens();
    private TransmissionProcess transmission;

    @Before
    public void setUp() throws Exception {
        screens.start();
        // the device singletons hold the previous test's application and service
        AccountScreens.resetSingletons(DeviceManager.class, SensorManager.class);
        // The connection state is static, so a value left by the previous test would change which
        // screen the main screen opens.
        BleDeviceManager2.connectionState = ConnectionState.UnConnected;
    }

    @After
    public void tearDown() {
        // Only tests that call openMain create the transmission process.
        if (transmission != null) {
            transmission.destroy();
        }
        screens.stop();
    }

    private Intent routeFromSplash() {
        // Builds the splash the way the launcher starts it, and carries it through its whole
        // setup.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                SplashActivity.createLauncherIntent(screens.app)).setup().get();
        // Runs two seconds of main-looper time so any delayed routing the splash posts gets a
        // chance to run.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // Waits up to ten seconds, running the looper, for the next activity the splash starts.
        return AccountScreens.waitForStart(splash);
    }

    private void launched() {
        // Marks the first launch as done, so the splash skips the welcome pages.
        PreferenceManager.getDefaultSharedPreferences(screens.app).edit().putBoolean("firstEnter", false).apply();
    }

    @Test
    public void appStartsWithCrashReportingAndSplashRoutesFirstLaunchToWelcome() throws Exception {
        assertTrue(screens.app instanceof ZalnoLia);
        // Bugly found its app id in the manifest and installed its crash handler (under the device
        // SDK's handler, which wraps the one before it once a test has started the SDK)
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Peels off each layer of the device SDK's handler through its private "previous" field,
        // so several wrapped layers are also unwrapped. Classes are compared by name, and the loop
        // stops at the first handler of another class.
        while (handler.getClass().getName().equals(BrirotroCrashHandler.class.getName())) {
            Field previous = handler.getClass().getDeclaredField("previous");
            previous.setAccessible(true);
            handler = (Thread.UncaughtExceptionHandler) previous.get(handler);
        }
        assertTrue(handler.getClass().getName().startsWith("com.tencent.bugly."));
        // The first route goes to welcome; the second goes to sign-in, because the splash records
        // the first launch itself.
        assertEquals(WelcomeActivity.class.getName(), routeFromSplash().getComponent().getClassName());
        // the welcome pages are shown once
        assertEquals(SignInActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }

    @Test
    public void storedAccountOpensMainAndFailureFallsBackToSignIn() throws Exception {
        launched();
        assertEquals(SignInActivity.class.getName(), routeFromSplash().getComponent().getClassName());

        screens.register("13800000001", "secret1");
        Account account = screens.signIn("13800000001", "secret1").get();
        // Signing in writes the account id on the disk thread, so the disk queue is drained before
        // the preference is read back.
        AccountSession.getInstance(screens.app).onSignIn(account);
        AccountScreens.drainDisk();
        assertEquals((int) account.getAccountId(), PreferenceManager.getDefaultSharedPreferences(screens.app).getInt("accountId", -1));
        Intent main = routeFromSplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With a stored account the main intent carries needPair false, checked against a default
        // of true so a missing extra would fail.
        assertEquals(false, main.getBooleanExtra("needPair", true));

        // an account that is no longer stored on the phone goes to sign-in
        PreferenceManager.getDefaultSharedPreferences(screens.app).edit().putInt("accountId", 999).apply();
        assertEquals(SignInActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }

    @Test
    public void secondLauncherIntentClosesTheExtraSplash() {
        ActivityController<SplashActivity> extra = Robolectric.buildActivity(SplashActivity.class,
                SplashActivity.createLauncherIntent(screens.app));
        // Must be set before setup, because the splash decides during creation whether it is the
        // task root.
        shadowOf(extra.get()).setIsTaskRoot(false);
        extra.setup();
        assertTrue(extra.get().isFinishing());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // Even after the delay the extra splash started nothing.
        assertEquals(null, AccountScreens.nextStarted(extra.get()));
    }

    /** The main screen after sign-in, with the patch's transmission service running. */
    private MainActivity openMain(boolean needPair) throws ReflectiveOperationException {
        transmission = new TransmissionProcess(screens.app);
        return Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(screens.app, needPair)).setup().get();
    }

    private void signInWithMember(String phone) throws Exception {
        Account account = screens.signedIn(phone);
        Profile member = new Profile(account.getAccountId());
        member.setProfileName("Anna");
        member.setAgeRange(1001);
        member.setGender("F");
        member.setTemperatureShowType(2);
        AccountScreens.Result<Profile> saved = new AccountScreens.Result<>();
        DataRepository.getInstance(screens.app).updateProfile(null, member, saved);
        saved.get();
    }

    @Test
    public void mainScreenPairsWhenTheAccountHasAMemberAndNoDevice() throws Exception {
        signInWithMember("13800000003");
        MainActivity main = openMain(true);
        // A member but no stored device, with needPair true, leads straight to pairing.
        assertEquals(ConnectActivity.class.getName(), AccountScreens.waitForStart(main).getComponent().getClassName());
    }

    @Test
    public void mainScreenTabsMemberFirstLogoutAndBackTwice() throws Exception {
        screens.register("13800000002", "secret2");
        AccountSession.getInstance(screens.app).onSignIn(screens.signIn("13800000002", "secret2").get());
        MainActivity main = openMain(true);
        // an account with no members adds one first
        Intent next = AccountScreens.waitForStart(main);
        assertEquals(MemberAddActivity.class.getName(), next.getComponent().getClassName());

        // Selects tabs through the activity's own listener with the real menu items; idling lets
        // the fragment transactions commit before visibility is checked.
        main.onNavigationItemSelected(menuItem(main, R.id.me));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof app.me.MeFragment && f.isVisible()));
        main.onNavigationItemSelected(menuItem(main, R.id.member));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof member.MemberListFragment && f.isVisible()));

        // The first back press only warns with a toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.back_again_to_exit), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        // The second moves the task to the back instead of finishing the activity.
        assertTrue(shadowOf(main).isTaskMovedToBack());

        // A logout posted on the event bus sends the open main screen to sign-in.
        EventBus.getDefault().post(new LogoutEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignInActivity.class.getName(), AccountScreens.waitForStart(main).getComponent().getClassName());
    }

    @Test
    public void mainScreenConnectsTheStoredDevice() throws Exception {
        signInWithMember("13800000004");
        Device stored = new Device();
        stored.setDeviceId("ZL0001");
        // The stored device is saved as JSON under "lastDevice", where the main screen reads it at
        // start.
        PreferenceManager.getDefaultSharedPreferences(screens.app).edit()
                .putString("lastDevice", new JsonConverter().toJson(stored)).apply();
        MainActivity main = openMain(true);
        // the service takes the request and scans for the stored patch
        AccountScreens.waitFor("the service connecting the stored patch", () -> BleDeviceManager2.connectionState == ConnectionState.Connecting);
        // With a device stored, the main screen starts no other screen.
        assertEquals(null, AccountScreens.nextStarted(main));
    }

    @Test
    public void mainScreenAsksToAllowNotifications() throws Exception {
        // Notifications are off for the app, which makes the main screen ask.
        shadowOf(screens.app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // a member and no pairing: the main screen opens nothing by itself
        signInWithMember("13800000005");
        MainActivity main = openMain(false);
        AccountScreens.idle();
        // the loading dialog comes and goes over it
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing()).findFirst().get();
        assertEquals(main.getString(R.string.dialog_notification_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountScreens.idle();
        // The positive button opens the app's own notification settings for a result with request
        // code 999.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals(screens.app.getPackageName(), settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(999, settings.requestCode);
    }

    /**
     * Finds the tab's item in the bottom navigation view's menu, to pass to
     * onNavigationItemSelected as a real tap would.
     */
    private static android.view.MenuItem menuItem(MainActivity main, int id) {
        return ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bnv)).getMenu().findItem(id);
    }
}
