package com.brirotro.zalnolia.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.brirotro.zalnolia.model.Account;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.api.ApiRequest;
import app.api.DataRepository;
import app.callback.ListCallback;
import app.callback.ResultCallback;
import app.concurrent.AppExecutor;
import app.error.NetworkError;
import app.session.AccountSession;
import stubs.cloud.CloudServer;

/** The cloud stand-in and the app's singletons for the account screen tests, fresh for each test. */
public class AccountScreens {
    public static final String REGION = "86";

    public final Application app = ApplicationProvider.getApplicationContext();
    public final CloudServer cloud = new CloudServer(new PrintStream(new ByteArrayOutputStream()));

    public void start() throws Exception {
        resetSingletons(DataRepository.class, zalnolia.api.ApiClient.class, app.storage.OrmLiteRepository.class,
                com.brirotro.zalnolia.network.DbManager.class, AccountSession.class, app.session.ProfileManager.class,
                com.brirotro.zalnolia.wxapi.WxManager.class);
        Field token = AccountSession.class.getDeclaredField("token");
        token.setAccessible(true);
        token.set(null, null);
        cloud.start(0);
        ApiRequest.setBaseUrl(app, cloud.getBaseUrl());
    }

    /** Drops these singletons' instances, which would keep the previous test's application. */
    public static void resetSingletons(Class<?>... classes) throws ReflectiveOperationException {
        for (Class<?> c : classes) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public void stop() {
        cloud.stop();
    }

    /** Runs the main looper until the condition holds (the network replies on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the fragment in a plain activity, as its tab would. */
    public static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return activity;
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(String text) {
        waitFor("toast \"" + text + "\" (latest: " + ShadowToast.getTextOfLatestToast() + ")",
                () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registers a phone account on the cloud through the data layer, signed out afterwards. */
    public Account register(String phone, String password) throws Exception {
        DataRepository repo = DataRepository.getInstance(app);
        Result<Integer> sent = new Result<>();
        repo.changePassword(null, REGION, phone, Account.SMS_TYPE_REGISTE, sent);
        assertEquals(1, (int) sent.get());
        Account form = new Account();
        form.setPhone(phone);
        form.setPassword(password);
        form.setPhoneCode(REGION);
        Result<Account> registered = new Result<>();
        repo.bindPhone(null, form, cloud.lastCode(REGION, phone), registered);
        return registered.get();
    }

    /** Registers the account and signs it in as the sign-in screen leaves it: the session holds it. */
    public Account signedIn(String phone) throws Exception {
        Account account = register(phone, "secret1");
        AccountSession.getInstance(app).onSignIn(account);
        idle();
        return account;
    }

    /** Signs in through the data layer (as the sign-in screen does), or returns the error. */
    public Result<Account> signIn(String phone, String password) {
        Account form = new Account();
        form.setPhone(phone);
        form.setPassword(password);
        form.setPhoneCode(REGION);
        Result<Account> result = new Result<>();
        DataRepository.getInstance(app).bindAccount(null, form, Account.LOGIN_TYPE_PHONE_PASSWORD, result);
        return result;
    }

    /** Waits until the single disk thread has run everything queued so far. */
    public static void drainDisk() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        AppExecutor.getInstance().executeDiskIO(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
    }

    /** The dialog showing now. */
    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog showing", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Taps the clickable text span that covers this text. */
    public static void clickSpan(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        int start = spanned.toString().indexOf(text);
        assertTrue("no \"" + text + "\" in " + spanned, start >= 0);
        ClickableSpan[] spans = spanned.getSpans(start, start + text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(view);
    }

    /** The screen's data binding (ui.base.DataBindingActivity keeps it private). */
    public static <B> B binding(Object activity) throws Exception {
        Field f = ui.base.DataBindingActivity.class.getDeclaredField("binding");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") B b = (B) f.get(activity);
        return b;
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity starts another one, and returns its intent. */
    public static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor("a screen started by " + activity, () -> (started[0] = nextStarted(activity)) != null);
        return started[0];
    }

    /**
     * Runs uCrop's own screen on the crop request that the activity started: it loads the picture,
     * crops it into its output file, and its result goes back to the activity. Returns the output.
     */
    public static Uri crop(Activity activity, ShadowActivity.IntentForResult crop) {
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        ImageView cropView = cropper.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        waitFor("the photo in the crop view", () -> cropView.getDrawable() != null);
        shadowOf(cropper).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        waitFor("the crop", cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Uri cropped = UCrop.getOutput(shadowOf(cropper).getResultIntent());
        assertEquals(crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI), cropped);
        assertTrue(new File(cropped.getPath()).length() > 0);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        return cropped;
    }

    /** Collects one callback outcome. */
    public static class Result<T> implements ResultCallback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        volatile T value;
        volatile NetworkError error;

        @Override public void onSuccess(T result) { value = result; done.countDown(); }
        @Override public void onError(NetworkError e) { error = e; done.countDown(); }

        public T get() throws InterruptedException {
            waitFor("the callback", () -> done.getCount() == 0);
            if (error != null) {
                throw new AssertionError("error " + error.getCode() + ": " + error.getMessage());
            }
            return value;
        }

        public NetworkError error() throws InterruptedException {
            waitFor("the callback", () -> done.getCount() == 0);
            assertTrue("expected an error, got " + value, error != null);
            return error;
        }
    }

    /** Collects one list callback outcome. */
    public static class ListResult<T> implements ListCallback<T> {
        final Result<List<T>> result = new Result<>();

        @Override public void onSuccess(List<T> list) { result.onSuccess(list); }
        @Override public void onError(NetworkError e) { result.onError(e); }

        public List<T> get() throws InterruptedException {
            return result.get();
        }
    }
}
