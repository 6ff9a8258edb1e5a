/*
 * Drives SignUpActivity in its two modes: plain registration, and, with the type extra set to 2,
 * adding a phone and password to an account signed in through WeChat. open gets past the agreement
 * dialog and ticks the privacy box. sendCode fills in the phone, asks for a code and waits for the
 * countdown. After that, screens.cloud.lastCode gives the code sent to that phone in REGION. Both
 * tests end by signing in through screens.signIn, which shows the backend holds the new phone and
 * password.
 */
package com.brirotro.zalnolia.app.login;

import static com.brirotro.zalnolia.app.login.AccountScreens.REGION;
import static com.brirotro.zalnolia.app.login.AccountScreens.latestDialog;
import static com.brirotro.zalnolia.app.login.AccountScreens.nextStarted;
import static com.brirotro.zalnolia.app.login.AccountScreens.waitFor;
import static com.brirotro.zalnolia.app.login.AccountScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.MainActivity;
import com.brirotro.zalnolia.databinding.ContentSignUpBinding;
import com.brirotro.zalnolia.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import app.api.DataRepository;
import app.session.AccountSession;

/** Registering with phone, SMS code and password (type 1), and binding a phone to a WeChat account (type 2). */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private final AccountScreens screens = new AccountScreens();

    @Before
    public void setUp() throws Exception {
        screens.start();
    }

    @After
    public void tearDown() {
        screens.stop();
    }

    private SignUpActivity open(Intent intent) throws Exception {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        // The agreement dialog appears when the screen is created, and the privacy box must be
        // ticked before submitting.
        latestDialog().findViewById(R.id.btnAgree).performClick();
        AccountScreens.<ContentSignUpBinding>binding(activity).cbPrivacy.setChecked(true);
        return activity;
    }

    /** Asks for a code on the screen and waits until the countdown runs. */
    private void sendCode(SignUpActivity activity, String phone) throws Exception {
        ContentSignUpBinding b = AccountScreens.binding(activity);
        b.livUsername.setText(phone);
        b.tvSms.performClick();
        waitFor("the code countdown", () -> b.tvSms.getText().toString().endsWith(" s"));
    }

    @Test
    public void registerWithPhoneCodeAndPassword() throws Exception {
        SignUpActivity activity = open(new Intent(screens.app, SignUpActivity.class));
        ContentSignUpBinding b = AccountScreens.binding(activity);
        sendCode(activity, "13800000021");
        String code = screens.cloud.lastCode(REGION, "13800000021");
        // A code must exist for this phone, or the success path below cannot be reached.
        assertNotNull(code);

        // a short password, an empty code and a wrong code show their error and stay
        b.livPass.setText("12345");
        b.btOk.performClick();
        waitForToast(activity.getString(R.string.regist_hint_pass));
        b.livPass.setText("secret1");
        b.btOk.performClick();
        waitForToast(activity.getString(R.string.regist_hint_sms));
        // Types a six-digit code that cannot match the sent one: 111111 when the sent code is
        // 000000, otherwise 000000.
        b.livSms.setText(code.equals("000000") ? "111111" : "000000");
        b.btOk.performClick();
        waitForToast(activity.getString(R.string.error_20102));
        assertNull(nextStarted(activity));

        b.livSms.setText(code);
        b.btOk.performClick();
        waitFor("main screen", activity::isFinishing);
        Intent main = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Registration clears the task, so no earlier screen stays behind the main screen.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("13800000021", AccountSession.getInstance(screens.app).getAccountLiveData().getValue().getPhone());
        // the new account signs in with its password
        assertEquals("13800000021", screens.signIn("13800000021", "secret1").get().getPhone());
    }

    @Test
    public void bindPhoneToWeChatAccount() throws Exception {
        AccountScreens.Result<Account> weChat = new AccountScreens.Result<>();
        // Gets a WeChat account from the repository directly, with null as the first argument,
        // instead of driving the WeChat screens.
        DataRepository.getInstance(screens.app).loginWithToken(null, "wechatcode01", weChat);
        Account account = weChat.get();
        AccountSession.getInstance(screens.app).onSignIn(account);

        // With type 2 the screen binds a phone to the signed-in account instead of registering a
        // new one.
        Intent intent = new Intent(screens.app, SignUpActivity.class).putExtra("type", 2);
        SignUpActivity activity = open(intent);
        ContentSignUpBinding b = AccountScreens.binding(activity);
        sendCode(activity, "13800000022");
        b.livPass.setText("secret2");
        b.livSms.setText(screens.cloud.lastCode(REGION, "13800000022"));
        b.btOk.performClick();
        waitFor("the screen to close", activity::isFinishing);
        // Binding only closes the screen and starts nothing, whereas registration opens the main
        // screen.
        assertNull(nextStarted(activity));

        Account bound = AccountSession.getInstance(screens.app).getAccountLiveData().getValue();
        // The account id is unchanged and now carries the new phone, so the phone was added to the
        // WeChat account.
        assertEquals(account.getAccountId(), bound.getAccountId());
        assertEquals("13800000022", bound.getPhone());
        // the WeChat account now also signs in with the phone and password
        assertEquals(account.getAccountId(), screens.signIn("13800000022", "secret2").get().getAccountId());
        // A wrong password is refused with a non-empty message; its error code is not checked
        // here.
        assertFalse(screens.signIn("13800000022", "wrong22").error().getMessage().isEmpty());
    }
}
