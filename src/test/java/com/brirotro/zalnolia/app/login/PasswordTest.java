/*
 * Drives the forgot-password and change-password screens under Robolectric against the backend
 * that AccountScreens starts in setUp and stops in tearDown. Each test registers its own phone
 * number through screens. It then clicks the screens' bound views and waits for toasts or started
 * intents with the AccountScreens helpers. Each test ends by signing in through screens.signIn to
 * show which password the backend now accepts. The forgot flow carries the phone from sign-in
 * through two steps and back to sign-in. The change flow watches EventBus for a LogoutEvent and
 * checks that the stored account id and the token are cleared.
 */
package com.brirotro.zalnolia.app.login;

import static com.brirotro.zalnolia.app.login.AccountScreens.REGION;
import static com.brirotro.zalnolia.app.login.AccountScreens.nextStarted;
import static com.brirotro.zalnolia.app.login.AccountScreens.waitFor;
import static com.brirotro.zalnolia.app.login.AccountScreens.waitForStart;
import static com.brirotro.zalnolia.app.login.AccountScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.me.ChangePasswordActivity;
import com.brirotro.zalnolia.databinding.ActivityChangePasswordBinding;
import com.brirotro.zalnolia.databinding.ContentForgotPass1Binding;
import com.brirotro.zalnolia.databinding.ContentForgotPass2Binding;
import com.brirotro.zalnolia.databinding.ContentSignInBinding;
import com.brirotro.zalnolia.model.Account;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import app.session.AccountSession;
import event.LogoutEvent;

/** Forgot password (code, then a new password) and change password (then signed out). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * AccountScreens and one start and stop pair.
     */
    private final AccountScreens screens = new AccountScreens();

    @Before
    public void setUp() throws Exception {
        screens.start();
    }

    @After
    public void tearDown() {
        screens.stop();
    }

    @Test
    public void forgotPasswordFromSignIn() throws Exception {
        // Registers directly through screens, not through the UI, so the old password secret1
        // exists before the forgot flow replaces it.
        screens.register("13800000031", "secret1");

        // sign-in hands the typed phone to the first step
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ContentSignInBinding in = AccountScreens.binding(signIn);
        in.livUsername.setText("13800000031");
        in.tvFogot.performClick();
        // nextStarted gives the intent sign-in started; building ForgotPassword1Activity from it
        // checks that the typed phone travels in that intent.
        Intent step1Intent = nextStarted(signIn);
        ForgotPassword1Activity step1 = Robolectric.buildActivity(ForgotPassword1Activity.class, step1Intent).setup().get();
        ContentForgotPass1Binding b1 = AccountScreens.binding(step1);
        assertEquals("13800000031", b1.livUsername.getText().toString());

        // an empty code, then a wrong code show their error and stay
        b1.btNext.performClick();
        // The code is checked for being empty before any code has been requested.
        waitForToast(step1.getString(R.string.regist_hint_sms));
        b1.tvSms.performClick();
        // The countdown text ends in " s" once the send request has gone through, so the code
        // lookup below comes after the send.
        waitFor("the code countdown", () -> b1.tvSms.getText().toString().endsWith(" s"));
        String code = screens.cloud.lastCode(REGION, "13800000031");
        // Types a six-digit code that cannot match the sent one: if the sent code is 000000 it
        // types 111111, otherwise 000000.
        b1.livSms.setText(code.equals("000000") ? "111111" : "000000");
        b1.btNext.performClick();
        waitForToast(step1.getString(R.string.error_50202));
        // nextStarted returns null here, so the wrong code left the user on step 1.
        assertNull(nextStarted(step1));

        b1.livSms.setText(code);
        b1.btNext.performClick();
        // Only the right code leads on, and step 2 is built from the intent that step 1 started.
        Intent step2Intent = waitForStart(step1);
        ForgotPassword2Activity step2 = Robolectric.buildActivity(ForgotPassword2Activity.class, step2Intent).setup().get();
        ContentForgotPass2Binding b2 = AccountScreens.binding(step2);

        // passwords that differ, or are too short, stay
        b2.livPass.setText("newpass1");
        // Both entries are eight characters long, so only the mismatch can be refused here.
        b2.livPass2.setText("newpass2");
        b2.btOk.performClick();
        waitForToast(step2.getString(R.string.forgot_hint_new_pass_confirm2));
        // A five-character first password now trips the length check, while livPass2 still holds
        // newpass2.
        b2.livPass.setText("short");
        b2.btOk.performClick();
        waitForToast(step2.getString(R.string.forgot_hint_new_pass));

        b2.livPass.setText("newpass1");
        b2.livPass2.setText("newpass1");
        b2.btOk.performClick();
        // Success returns to sign-in with FLAG_ACTIVITY_CLEAR_TASK set, so neither forgot step
        // stays on the back stack.
        Intent next = waitForStart(step2);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // the sign-in screen shows the phone it is handed
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        assertEquals("13800000031", AccountScreens.<ContentSignInBinding>binding(again).livUsername.getText().toString());

        // The new password signs in, and the old one now fails with code 30102.
        assertEquals("13800000031", screens.signIn("13800000031", "newpass1").get().getPhone());
        assertEquals(30102, screens.signIn("13800000031", "secret1").error().getCode());
    }

    /**
     * EventBus subscriber that only records that a LogoutEvent arrived. The field is volatile so
     * that a write from the posting thread is seen by the test thread polling it in waitFor.
     */
    public static class LogoutWatch {
        volatile boolean seen;

        @Subscribe
        public void onLogout(LogoutEvent event) {
            seen = true;
        }
    }

    @Test
    public void changePasswordSignsOut() throws Exception {
        // Signing the account in through AccountSession lets the change screen act for it without
        // the sign-in UI.
        Account account = screens.register("13800000032", "secret1");
        AccountSession.getInstance(screens.app).onSignIn(account);
        LogoutWatch watch = new LogoutWatch();
        // Registered before the screen exists and unregistered in finally, so a failed assertion
        // cannot leave the subscriber on the default bus for later tests.
        EventBus.getDefault().register(watch);
        try {
            ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
            ActivityChangePasswordBinding b = AccountScreens.binding(activity);

            // empty, differing and a wrong current password show their error and stay signed in
            b.btnSave.performClick();
            waitForToast(activity.getString(R.string.me_text_input_old_password));
            b.livOldPass.setText("secret1");
            b.livNewPass.setText("secret2");
            b.livConfirmPass.setText("secret3");
            b.btnSave.performClick();
            waitForToast(activity.getString(R.string.me_text_confirm_not_match));
            // Now only the old password is wrong, because new and confirm are both secret2. The
            // backend's 50102 error comes back as a toast, and no logout is posted.
            b.livOldPass.setText("wrong11");
            b.livConfirmPass.setText("secret2");
            b.btnSave.performClick();
            waitForToast(activity.getString(R.string.error_50102));
            assertFalse(watch.seen);

            b.livOldPass.setText("secret1");
            b.btnSave.performClick();
            waitFor("sign-out", () -> watch.seen);
            // Sign-out removes accountId from the default shared preferences, so the default -1 is
            // read back, and it clears the session token.
            assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(screens.app).getInt("accountId", -1));
            assertNull(AccountSession.getToken());
            // The old password fails with 30102 and secret2 signs in, so the change reached the
            // backend.
            assertEquals(30102, screens.signIn("13800000032", "secret1").error().getCode());
            assertEquals("13800000032", screens.signIn("13800000032", "secret2").get().getPhone());
        } finally {
            EventBus.getDefault().unregister(watch);
        }
    }
}
