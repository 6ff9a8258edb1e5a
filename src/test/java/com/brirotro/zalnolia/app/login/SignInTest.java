/*
 * Exercises the welcome pager, the privacy agreement dialogs, sign-in with phone and password, and
 * sign-in with WeChat under Robolectric, with AccountScreens starting the backend for each test.
 * openSignIn gets past the agreement dialog and ticks the privacy box, so the sign-in tests start
 * from a screen that accepts a login. A successful sign-in is checked through the started
 * MainActivity intent, the accountId in the default shared preferences, and the AccountSession
 * live data and token. The WeChat test installs a package record under WeChatApp.PACKAGE so the
 * app finds WeChat. WeChatApp then answers the request intent, and the test hands that answer to
 * WXEntryActivity itself.
 */
package com.brirotro.zalnolia.app.login;

import static com.brirotro.zalnolia.app.login.AccountScreens.clickSpan;
import static com.brirotro.zalnolia.app.login.AccountScreens.latestDialog;
import static com.brirotro.zalnolia.app.login.AccountScreens.nextStarted;
import static com.brirotro.zalnolia.app.login.AccountScreens.waitFor;
import static com.brirotro.zalnolia.app.login.AccountScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.MainActivity;
import com.brirotro.zalnolia.app.WebActivity;
import com.brirotro.zalnolia.app.welcome.WelcomeActivity;
import com.brirotro.zalnolia.databinding.ActivityWelcomeBinding;
import com.brirotro.zalnolia.databinding.ContentSignInBinding;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import app.session.AccountSession;
import stubs.wechat.WeChatApp;

/** First launch, the privacy agreement, sign-in with phone and password, and sign-in with WeChat. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final AccountScreens screens = new AccountScreens();

    @Before
    public void setUp() throws Exception {
        screens.start();
    }

    @After
    public void tearDown() {
        screens.stop();
    }

    /** Opens sign-in and agrees to the privacy agreement, then ticks the box. */
    private ActivityController<SignInActivity> openSignIn() throws Exception {
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
        // setup shows the agreement dialog during create, so latestDialog is that dialog; agreeing
        // dismisses it, as privacyAgreementLinksAcceptAndCancel checks.
        latestDialog().findViewById(R.id.btnAgree).performClick();
        ContentSignInBinding b = AccountScreens.binding(controller.get());
        // Without this tick, the login button opens the user agreement dialog instead of signing
        // in.
        b.cbPrivacy.setChecked(true);
        return controller;
    }

    @Test
    public void welcomePagesLeadToSignIn() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ActivityWelcomeBinding b = AccountScreens.binding(welcome);
        assertEquals(4, b.viewPager.getAdapter().getCount()); // three pictures and the blank start page
        // Before the last page only skip takes clicks. On the last page, index 3 of the 4, the two
        // swap.
        assertTrue(b.tvSkip.isClickable());
        assertFalse(b.btnStart.isClickable());

        b.viewPager.setCurrentItem(3);
        assertTrue(b.btnStart.isClickable());
        assertFalse(b.tvSkip.isClickable());
        b.btnStart.performClick();
        assertEquals(SignInActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        // Start also finishes the welcome screen, so back does not return to it.
        assertTrue(welcome.isFinishing());

        // A second welcome screen checks the skip path from the first page.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ActivityWelcomeBinding b2 = AccountScreens.binding(again);
        b2.tvSkip.performClick();
        assertEquals(SignInActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void privacyAgreementLinksAcceptAndCancel() throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Dialog agreement = latestDialog();
        TextView content = agreement.findViewById(R.id.tvContent);
        // clickSpan clicks the link span over that text. Each link starts WebActivity with its
        // address in the extras.
        clickSpan(content, "policy");
        Intent web = nextStarted(activity);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getExtras().toString().contains("https://www.vendor.example/cn/privacy"));
        clickSpan(content, "& terms");
        // The terms link carries a different address from the policy link.
        assertTrue(nextStarted(activity).getExtras().toString().contains("https://www.vendor.example/cn/privacy-0"));

        agreement.findViewById(R.id.btnAgree).performClick();
        assertFalse(agreement.isShowing());
        assertFalse(activity.isFinishing());

        // signing in before ticking the box shows the user agreement instead, with its links
        ContentSignInBinding b = AccountScreens.binding(activity);
        b.btLogin.performClick();
        AlertDialog userAgreement = (AlertDialog) latestDialog();
        clickSpan(userAgreement.findViewById(R.id.tv_dialog_message), "Privacy Policy");
        assertTrue(nextStarted(activity).getExtras().toString().contains("https://www.vendor.example/cn/privacy"));
        // The link started exactly one screen, and nothing else is waiting to be read.
        assertNull(nextStarted(activity));
        userAgreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(userAgreement.isShowing());

        // cancelling the agreement leaves the app, here and on the sign-up screen
        SignInActivity second = Robolectric.buildActivity(SignInActivity.class).setup().get();
        latestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(second.isFinishing());
        assertTrue(activity.isFinishing());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        latestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void signInWithPhoneAndPassword() throws Exception {
        Account account = screens.register("13800000011", "secret1");
        SignInActivity activity = openSignIn().get();
        ContentSignInBinding b = AccountScreens.binding(activity);

        // empty fields and a wrong password show their error and stay
        b.btLogin.performClick();
        waitForToast(activity.getString(R.string.login_hint_phone));
        b.livUsername.setText("13800000011");
        b.btLogin.performClick();
        waitForToast(activity.getString(R.string.login_hint_pass));
        b.livPass.setText("wrong12");
        b.btLogin.performClick();
        // The backend refuses the wrong password and the error_30102 text is shown. The screen
        // neither finishes nor starts anything.
        waitForToast(activity.getString(R.string.error_30102));
        assertFalse(activity.isFinishing());
        assertNull(nextStarted(activity));

        b.livPass.setText("secret1");
        b.btLogin.performClick();
        // The screen finishes only after the backend answers, so the test polls isFinishing.
        waitFor("main screen", activity::isFinishing);
        Intent main = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After this sign-in the main screen is started with needPair set to true.
        assertTrue(main.getBooleanExtra("needPair", false));
        // The cast matches the int that getInt reads, and getInt's default of -1 would expose a
        // missing id.
        assertEquals((int) account.getAccountId(),
                PreferenceManager.getDefaultSharedPreferences(screens.app).getInt("accountId", -1));
        assertEquals("13800000011", AccountSession.getInstance(screens.app).getAccountLiveData().getValue().getPhone());
        assertNotNull(AccountSession.getToken());
    }

    @Test
    public void signInWithWeChat() throws Exception {
        WeChatApp weChat = new WeChatApp();
        ActivityController<SignInActivity> screen = openSignIn();
        SignInActivity activity = screen.get();
        ContentSignInBinding b = AccountScreens.binding(activity);

        // without the WeChat app
        b.tvWeChatLogin.performClick();
        // No package is installed yet, so the app finds no WeChat and shows this error.
        waitForToast(activity.getString(R.string.login_error_login_wx));

        PackageInfo wx = new PackageInfo();
        wx.packageName = WeChatApp.PACKAGE;
        // Adding a PackageInfo under WeChatApp.PACKAGE to the shadow package manager is what makes
        // the app see WeChat as installed.
        shadowOf(screens.app.getPackageManager()).installPackage(wx);

        // the user cancels in WeChat
        b.tvWeChatLogin.performClick();
        // The request is read from the application's queue of started activities and must be one
        // WeChatApp recognises.
        Intent request = shadowOf(screens.app).getNextStartedActivity();
        assertTrue(WeChatApp.isRequest(request));
        // On cancel, answer returns null, yet an intent still arrives for WXEntryActivity, and
        // building it produces the cancel toast on sign-in.
        assertNull(weChat.answer(screens.app, request, WeChatApp.Choice.CANCEL));
        // create alone is enough for WXEntryActivity to handle the answer; setup is not needed.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(screens.app).getNextStartedActivity()).create();
        waitForToast(activity.getString(R.string.wx_auth_cancel));
        assertFalse(activity.isFinishing());

        // the user approves: WeChat's code signs in at the cloud
        b.tvWeChatLogin.performClick();
        request = shadowOf(screens.app).getNextStartedActivity();
        assertNotNull(weChat.answer(screens.app, request, WeChatApp.Choice.APPROVE));
        Intent answer = shadowOf(screens.app).getNextStartedActivity();
        // The approved answer targets the app package's wxapi.WXEntryActivity class.
        assertEquals(screens.app.getPackageName() + ".wxapi.WXEntryActivity", answer.getComponent().getClassName());
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        // WXEntryActivity finishes as soon as it has handled the answer, and sign-in finishes
        // later, once the backend has signed in with the code.
        assertTrue(entry.get().isFinishing());
        waitFor("main screen", activity::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        Account account = AccountSession.getInstance(screens.app).getAccountLiveData().getValue();
        assertNotNull(account);
        // An account made from WeChat gets a nickname that begins with WeChat user.
        assertTrue(account.getNickName().startsWith("WeChat user"));

        // the same WeChat user again on a new screen (the first one gone): the same account
        screen.destroy();
        SignInActivity second = openSignIn().get();
        AccountScreens.<ContentSignInBinding>binding(second).tvWeChatLogin.performClick();
        weChat.answer(screens.app, shadowOf(screens.app).getNextStartedActivity(), WeChatApp.Choice.APPROVE);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(screens.app).getNextStartedActivity()).create();
        waitFor("main screen", second::isFinishing);
        // The same WeChat user gets the same account id, so the backend reuses the account instead
        // of making a new one.
        assertEquals(account.getAccountId(), AccountSession.getInstance(screens.app).getAccountLiveData().getValue().getAccountId());
    }
}
