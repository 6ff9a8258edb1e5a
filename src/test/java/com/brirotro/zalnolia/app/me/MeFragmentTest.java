/*
 * Hosts the Me fragment in an activity for a signed-in phone account and checks its header, the
 * activity each entry starts, the password entry for an account without a phone, logging out and
 * deleting the account. setUp starts the local cloud and session through AccountScreens before
 * hosting the fragment, and tearDown stops them, so each test begins signed in. The device-entry
 * test flips the static connection state and restores it in a finally block. The logout test
 * registers a bus subscriber and unregisters it in a finally block.
 */
package com.brirotro.zalnolia.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.WebActivity;
import com.brirotro.zalnolia.app.equipment.ConnectActivity;
import com.brirotro.zalnolia.app.login.SignUpActivity;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.app.login.AccountScreens;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ble2.BleDeviceManager2;
import app.ble2.ConnectionState;
import app.me.MeFragment;
import app.session.AccountSession;
import event.LogoutEvent;

/** The Me tab against the cloud stand-in: header, the entries it opens, log out, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /**
     * Starts and stops the local cloud and signs accounts in; its app and cloud fields are also
     * read by the tests.
     */
    private final AccountScreens screens = new AccountScreens();
    private Account account;
    /**
     * Activity hosting the fragment; views are found and started intents read through it.
     */
    private AppCompatActivity host;

    public static class LogoutWatcher {
        volatile boolean seen;

        @Subscribe
        public void onLogout(LogoutEvent event) {
            seen = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Order matters: the cloud and session start first, and the account is signed in before
        // the fragment is hosted, so the fragment's first render already has it.
        screens.start();
        account = screens.signedIn("13900000012");
        host = AccountScreens.host(new MeFragment());
    }

    @After
    public void tearDown() {
        screens.stop();
    }

    private Intent click(int id) {
        host.findViewById(id).performClick();
        // Returns the intent this click started, removing it from the shadow, or null when the
        // click started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void headerAndEntriesOpenTheirScreens() {
        // no nickname yet: the header shows the phone; a phone account may change its password
        assertEquals("13900000012", ((TextView) host.findViewById(R.id.tvName)).getText().toString());
        assertEquals(host.getString(R.string.me_text_change_password),
                ((TextView) host.findViewById(R.id.tvChangePassword)).getText().toString());

        assertEquals(ToUseGuideActivity.class.getName(), click(R.id.tvEasyUse).getComponent().getClassName());
        Intent manual = click(R.id.tvUserIntroduce);
        assertEquals(PDFViewActivity.class.getName(), manual.getComponent().getClassName());
        // The manual opens the PDF screen with the asset name passed as an extra.
        assertEquals("PDF.pdf", manual.getStringExtra("assetFilename"));
        Intent video = click(R.id.tvVideo);
        assertEquals(WebActivity.class.getName(), video.getComponent().getClassName());
        // Only the url's suffix is checked.
        assertTrue(video.getStringExtra("url").endsWith(".m3u8"));
        assertEquals(AccountEditActivity.class.getName(), click(R.id.ivAvatar).getComponent().getClassName());
        assertEquals(ChangePasswordActivity.class.getName(), click(R.id.tvChangePassword).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), click(R.id.tvFeedback).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(R.id.tvAbout).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), click(R.id.tvHelp).getComponent().getClassName());

        // device entry: pairing while no patch is connected, device info once one is
        assertEquals(ConnectActivity.class.getName(), click(R.id.tvDevice).getComponent().getClassName());
        // connectionState is a static field the device entry reads at click time; the finally
        // block resets it so a failed assertion cannot leave later tests connected.
        BleDeviceManager2.connectionState = ConnectionState.Connected;
        try {
            assertEquals(DeviceInfoActivity.class.getName(), click(R.id.tvDevice).getComponent().getClassName());
        } finally {
            BleDeviceManager2.connectionState = ConnectionState.UnConnected;
        }
    }

    @Test
    public void weChatAccountWithoutPhoneBindsOneFirst() {
        // The session's current account is changed in place and then set back on its LiveData so
        // observers run; AccountScreens.idle is called before the label is read.
        Account account = AccountSession.getInstance(screens.app).getAccountLiveData().getValue();
        account.setLoginType(Account.LOGIN_TYPE_WECHAT);
        account.setPhone(null);
        AccountSession.getInstance(screens.app).getAccountLiveData().setValue(account);
        AccountScreens.idle();
        assertEquals(host.getString(R.string.me_text_bind_phone),
                ((TextView) host.findViewById(R.id.tvChangePassword)).getText().toString());
        Intent intent = click(R.id.tvChangePassword);
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing "type" extra fails here; 2 is the value
        // expected for binding a phone.
        assertEquals(2, intent.getIntExtra("type", 0));
    }

    @Test
    public void logoutSignsOutAndPostsTheEvent() throws Exception {
        LogoutWatcher watcher = new LogoutWatcher();
        EventBus.getDefault().register(watcher);
        try {
            host.findViewById(R.id.btnLogout).performClick();
            // The logout confirmation is an AppCompat AlertDialog, so it comes from ShadowDialog;
            // the delete confirmation below is a framework AlertDialog and comes from
            // ShadowAlertDialog.
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Logout completes asynchronously, so the test polls until the watcher sees the event.
            AccountScreens.waitFor("the logout event", () -> watcher.seen);
        } finally {
            EventBus.getDefault().unregister(watcher);
        }
        // After logout the accountId preference is gone and the session holds no token.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screens.app).contains("accountId"));
        assertNull(AccountSession.getToken());
    }

    @Test
    public void deleteAccountSendsAClosingRequest() throws Exception {
        host.findViewById(R.id.tvDelete).performClick();
        // Framework dialog, unlike the AppCompat one used for logout.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = host.getString(R.string.me_text_account_delete_success_msg);
        // The success toast marks the end of the request, so the recorded feedback can be read
        // afterwards.
        AccountScreens.waitFor("the done toast", () -> done.equals(ShadowToast.getTextOfLatestToast()));

        // Deletion is sent as one feedback request: type id 3, the phone as contact, and extras
        // beginning with AccountID=<id> followed by a comma.
        List<JsonObject> requests = screens.cloud.getFeedback();
        assertEquals(1, requests.size());
        assertEquals(3, requests.get(0).get("feedbackTypeId").getAsInt());
        assertEquals("13900000012", requests.get(0).get("contact").getAsString());
        assertTrue(requests.get(0).get("extras").getAsString()
                .startsWith("AccountID=" + account.getAccountId() + ","));
    }
}
