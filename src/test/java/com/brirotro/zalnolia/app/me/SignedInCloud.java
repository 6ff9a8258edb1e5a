package com.brirotro.zalnolia.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.brirotro.zalnolia.model.Account;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.api.ApiRequest;
import app.api.DataRepository;
import app.callback.ResultCallback;
import app.error.NetworkError;
import app.session.AccountSession;
import stubs.cloud.CloudServer;

/** The cloud stand-in on loopback with one account registered and signed in, as the app does it. */
final class SignedInCloud {
    static final String REGION = "86";

    final Application app = ApplicationProvider.getApplicationContext();
    final CloudServer cloud = new CloudServer(new PrintStream(new ByteArrayOutputStream()));
    Account account;

    SignedInCloud(String phone) throws Exception {
        for (Class<?> c : new Class<?>[]{DataRepository.class, zalnolia.api.ApiClient.class, app.storage.OrmLiteRepository.class,
                com.brirotro.zalnolia.network.DbManager.class, AccountSession.class, app.session.ProfileManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field token = AccountSession.class.getDeclaredField("token");
        token.setAccessible(true);
        token.set(null, null);
        cloud.start(0);
        ApiRequest.setBaseUrl(app, cloud.getBaseUrl());

        DataRepository repo = DataRepository.getInstance(app);
        SignedInCloud.<Integer>await(cb -> repo.changePassword(null, REGION, phone, Account.SMS_TYPE_REGISTE, cb));
        Account form = new Account();
        form.setPhone(phone);
        form.setPassword("secret1");
        form.setPhoneCode(REGION);
        account = await(cb -> repo.bindPhone(null, form, cloud.lastCode(REGION, phone), cb));
        AccountSession.getInstance(app).onSignIn(account);
        idle();
    }

    interface Call<T> {
        void run(ResultCallback<T> callback);
    }

    static <T> T await(Call<T> call) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<NetworkError> error = new AtomicReference<>();
        call.run(new ResultCallback<T>() {
            @Override public void onSuccess(T result) { value.set(result); done.countDown(); }
            @Override public void onError(NetworkError e) { error.set(e); done.countDown(); }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(null, error.get());
        return value.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies and worker threads post to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return activity;
    }

    void stop() {
        cloud.stop();
    }
}
