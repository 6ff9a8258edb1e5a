/*
 * Exercises DataRepository end to end under Robolectric: each test drives the calls the presenters
 * make and checks both the loopback server's answers and the local store. setUp starts
 * AccountScreens, which supplies the Application and the cloud, and only then takes the
 * repository, and tearDown stops the screens after every test. Every asynchronous call reports
 * into an Outcome, whose latch lets the test block for the single callback and then read either
 * the value or the NetworkError. The helpers register, sign in and add profiles, so that each test
 * can chain its steps in the order the server expects: account first, then profiles, then readings
 * or memos.
 */
package app.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.brirotro.zalnolia.app.login.AccountScreens.drainDisk;
import static com.brirotro.zalnolia.app.login.AccountScreens.REGION;
import static com.brirotro.zalnolia.app.login.AccountScreens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;


import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.login.AccountScreens;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.BaseResponeOldModel;
import com.brirotro.zalnolia.model.DeviceOperation;
import com.brirotro.zalnolia.model.MemoHospitalModel;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.model.TemperatureDayStatistics;
import com.brirotro.zalnolia.model.Version;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.callback.CompletionCallback;
import app.callback.ListCallback;
import app.callback.ResultCallback;
import app.error.NetworkError;
import app.session.AccountSession;
import event.LogoutEvent;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each job of the data layer through DataRepository, as the presenters call it, against the cloud
 * stand-in on loopback and the local ORMLite store.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    private Application app;
    /**
     * Started in setUp and stopped in tearDown; it provides the app, the cloud used to read sent
     * codes and set server state, and the static helpers idle and drainDisk.
     */
    private final AccountScreens screens = new AccountScreens();
    private DataRepository repo;

    /** Collects one callback outcome. */
    static class Outcome<T> implements ResultCallback<T>, ListCallback<T>, CompletionCallback {
        /**
         * Counts down once on whichever callback arrives first; a later callback still overwrites
         * value or error but no longer wakes a waiter.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the callbacks may run on another thread than the waiting test.
         */
        volatile Object value;
        volatile NetworkError error;

        @Override public void onSuccess(T result) { value = result; done.countDown(); }
        @Override public void onSuccess(List<T> list) { value = list; done.countDown(); }
        /**
         * The no-argument success of CompletionCallback carries no value, so Boolean.TRUE marks
         * completion.
         */
        @Override public void onSuccess() { value = Boolean.TRUE; done.countDown(); }
        @Override public void onError(NetworkError e) { error = e; done.countDown(); }

        /**
         * The cast is unchecked: the caller picks R by assignment or by a type witness such as
         * reread.<Account>get(), and a wrong choice only fails where the value is used.
         */
        @SuppressWarnings("unchecked")
        <R> R get() throws InterruptedException {
            // Ten seconds bounds every repository call; a call that never calls back fails here
            // with "no callback" instead of hanging the run.
            assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
            if (error != null) {
                throw new AssertionError("error " + error.getCode() + ": " + error.getMessage());
            }
            return (R) value;
        }

        /**
         * The reverse of get: it fails when the call succeeded, showing the value it got instead
         * of an error.
         */
        NetworkError error() throws InterruptedException {
            assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
            assertNotNull("expected an error, got " + value, error);
            return error;
        }
    }

    @Before
    public void setUp() throws Exception {
        screens.start();
        app = screens.app;
        // Taken after screens.start() so that the repository is bound to the Application of the
        // running screens.
        repo = DataRepository.getInstance(app);
    }

    @After
    public void tearDown() {
        screens.stop();
    }

    /**
     * Registers through the screens, then signs the session in so that later repository calls
     * carry its token; idle runs the work that onSignIn posted before the test continues.
     */
    private Account register(String phone, String password) throws Exception {
        Account account = screens.register(phone, password);
        AccountSession.getInstance(app).onSignIn(account);
        idle();
        return account;
    }

    /**
     * Signs in by phone and password with the test region through bindAccount; the result reaches
     * the outcome asynchronously, and the returned form is only the request.
     */
    private Account signIn(String phone, String password, Outcome<Account> outcome) {
        Account form = new Account();
        form.setPhone(phone);
        form.setPassword(password);
        form.setPhoneCode(REGION);
        repo.bindAccount(null, form, Account.LOGIN_TYPE_PHONE_PASSWORD, outcome);
        return form;
    }

    /**
     * Adds the profile with updateProfile and waits for it; the returned profile is the server's
     * copy, which carries the profile id later calls need.
     */
    private Profile addProfile(Account account, String name) throws Exception {
        Profile profile = new Profile(account.getAccountId());
        profile.setProfileName(name);
        profile.setGender(Profile.GENDER_FEMALE);
        Outcome<Profile> added = new Outcome<>();
        repo.updateProfile(null, profile, added);
        return added.get();
    }

    @Test
    public void registerSignInStaySignedInAndPasswords() throws Exception {
        Account account = register("13800000001", "secret1");
        assertNotNull(AccountSession.getToken());

        // sign in with phone + password, then the stored account restores the session
        Outcome<Account> signedIn = new Outcome<>();
        // The sign-in must give back the same account id and the token the session already holds.
        signIn("13800000001", "secret1", signedIn);
        Account result = signedIn.get();
        assertEquals(account.getAccountId(), result.getAccountId());
        assertEquals(AccountSession.getToken(), result.getToken());
        drainDisk(); // the local copy is written on the disk executor
        Outcome<Account> stored = new Outcome<>();
        // Read back after drainDisk, so the lookup sees the copy stored at sign-in, including its
        // token.
        repo.getAccount(null, account.getAccountId(), stored);
        Account restored = stored.get();
        assertEquals("13800000001", restored.getPhone());
        assertEquals(result.getToken(), restored.getToken());

        // update account (nickname) is kept locally
        restored.setNickName("Mia");
        Outcome<Account> updated = new Outcome<>();
        // createAccount with the edited account stores the new nickname, which the following
        // getAccount returns.
        repo.createAccount(null, restored, updated);
        updated.get();
        Outcome<Account> reread = new Outcome<>();
        repo.getAccount(null, account.getAccountId(), reread);
        assertEquals("Mia", reread.<Account>get().getNickName());

        // change the password while signed in; the old one then fails
        Outcome<Integer> changed = new Outcome<>();
        // Arguments are old password, new password and its confirmation; afterwards the old
        // password is refused with 30102 and the message from error_30102.
        repo.verifyCode(null, "secret1", "secret2", "secret2", changed);
        changed.get();
        Outcome<Account> oldPassword = new Outcome<>();
        signIn("13800000001", "secret1", oldPassword);
        NetworkError wrong = oldPassword.error();
        assertEquals(30102, wrong.getCode());
        assertEquals(app.getString(R.string.error_30102), wrong.getMessage());

        // forgot password: send a code, verify it (a wrong one is refused), reset
        Outcome<Integer> sent = new Outcome<>();
        // Sends a forgot-password code; the cloud keeps the last code per region and phone, which
        // lastCode reads back.
        repo.changePassword(null, REGION, "13800000001", Account.SMS_TYPE_FORGET_PASS, sent);
        sent.get();
        String code = screens.cloud.lastCode(REGION, "13800000001");
        Outcome<Integer> badCode = new Outcome<>();
        // Chooses a code that surely differs from the real one: if the sent code is 000000 it
        // tries 111111, otherwise 000000, so the refusal is certain.
        repo.sendCode(null, REGION, "13800000001", code.equals("000000") ? "111111" : "000000", badCode);
        assertEquals(app.getString(R.string.error_50202), badCode.error().getMessage());
        Outcome<Integer> verified = new Outcome<>();
        repo.sendCode(null, REGION, "13800000001", code, verified);
        verified.get();
        Outcome<Integer> reset = new Outcome<>();
        // Resets the password with the verified code; the sign-in that follows with secret3
        // reaches the same account id.
        repo.registerAccount(null, REGION, "13800000001", code, "secret3", "secret3", reset);
        reset.get();
        Outcome<Account> again = new Outcome<>();
        signIn("13800000001", "secret3", again);
        assertEquals(account.getAccountId(), again.<Account>get().getAccountId());
    }

    @Test
    public void weChatBindPhoneFeedbackLogoutAndDeleteAccount() throws Exception {
        Outcome<Account> wechat = new Outcome<>();
        // A code sign-in that yields an account of login type 3; the session is then signed in by
        // hand, as register does for phone accounts.
        repo.loginWithToken(null, "wx-code-42", wechat);
        Account account = wechat.get();
        assertEquals(3, (int) account.getLoginType());
        AccountSession.getInstance(app).onSignIn(account);
        idle();

        // bind a phone to the WeChat account, then that phone signs in to it
        Outcome<Integer> sent = new Outcome<>();
        repo.changePassword(null, REGION, "13900000002", Account.SMS_TYPE_BIND_PHONE, sent);
        sent.get();
        // The bind request is a clone of the signed-in account carrying the new phone, password
        // and region, sent with the code the cloud recorded for that phone.
        Account withPhone = account.clone();
        withPhone.setPhone("13900000002");
        withPhone.setPassword("bound1");
        withPhone.setPhoneCode(REGION);
        Outcome<Account> bound = new Outcome<>();
        repo.updateAccountContact(null, withPhone, screens.cloud.lastCode(REGION, "13900000002"), bound);
        assertEquals("13900000002", bound.<Account>get().getPhone());
        Outcome<Account> byPhone = new Outcome<>();
        // Proves the bind: the new phone and password sign in to the account created by the code
        // sign-in.
        signIn("13900000002", "bound1", byPhone);
        assertEquals(account.getAccountId(), byPhone.<Account>get().getAccountId());

        // feedback, and the version record
        Outcome<BaseResponeOldModel> feedback = new Outcome<>();
        repo.submitReport(null, 1, "The chart is great", "13900000002", "Android", feedback);
        feedback.get();
        // The cloud records each feedback as a JSON object; the first entry must hold the
        // submitted text under contentText.
        assertEquals("The chart is great", screens.cloud.getFeedback().get(0).get("contentText").getAsString());
        Outcome<BaseResponeOldModel> empty = new Outcome<>();
        // Empty feedback text is refused with the message from error_90001.
        repo.submitReport(null, 1, "", "13900000002", "Android", empty);
        assertEquals(app.getString(R.string.error_90001), empty.error().getMessage());
        screens.cloud.setVersion(7, "2.0", "https://shop.example/app-2.apk");
        Outcome<Version> version = new Outcome<>();
        // The server answers with the version set just before, so the version code read back is 7.
        repo.checkVersion(null, "1", version);
        assertEquals(7, (int) version.<Version>get().getVersionCode());

        // log out ends the token on the server: the next call is refused and signs the session out
        Outcome<BaseResponeOldModel> loggedOut = new Outcome<>();
        repo.ping(null, loggedOut);
        loggedOut.get();
        Outcome<Integer> afterLogout = new Outcome<>();
        repo.verifyCode(null, "bound1", "bound22", "bound22", afterLogout);
        // 401 is the HTTP status for an unauthorized request, the answer to the token ended by
        // ping.
        assertEquals(401, afterLogout.error().getCode());
    }

    @Test
    public void profilesFetchSaveUpdateDeleteAndAvatar() throws Exception {
        // Builds one account with one profile; the duplicate-name add that follows must fail with
        // add_profile_error_same_name.
        Account account = register("13700000003", "secret1");
        Profile mia = addProfile(account, "Mia");
        assertNotNull(mia.getProfileId());
        Profile duplicate = new Profile(account.getAccountId());
        duplicate.setProfileName("Mia");
        Outcome<Profile> same = new Outcome<>();
        repo.updateProfile(null, duplicate, same);
        assertEquals(app.getString(R.string.add_profile_error_same_name), same.error().getMessage());

        Outcome<Profile> fetched = new Outcome<>();
        repo.getProfiles(null, account, fetched);
        List<Profile> profiles = fetched.get();
        assertEquals(1, profiles.size());
        assertEquals("Mia", profiles.get(0).getProfileName());

        // edit: the server and the local copy both get the new name
        Profile edit = profiles.get(0);
        edit.setProfileName("Mia L.");
        Outcome<Profile> saved = new Outcome<>();
        repo.saveProfile(null, edit, saved);
        saved.get();
        Outcome<Profile> refetched = new Outcome<>();
        repo.getProfiles(null, account, refetched);
        assertEquals("Mia L.", refetched.<List<Profile>>get().get(0).getProfileName());

        // avatar: uploaded as a file, served back at the profile's head URL
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        File file = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        edit.setPhotoSyncTime(System.currentTimeMillis());
        Outcome<Void> uploaded = new Outcome<>();
        repo.uploadProfileImage(null, edit, file, uploaded);
        uploaded.get();
        // Fetches the head URL directly with the session token as the Authorization header;
        // try-with-resources closes the response.
        try (Response image = new OkHttpClient().newCall(new Request.Builder().url(edit.getHeadUrl())
                .header("Authorization", AccountSession.getToken()).build()).execute()) {
            assertArrayEquals(png, image.body().bytes());
        }

        // delete (syncProfile): gone on the server and locally
        Outcome<Profile> deleted = new Outcome<>();
        // syncProfile removes the profile, so the following getProfiles returns an empty list.
        repo.syncProfile(null, edit, deleted);
        deleted.get();
        Outcome<Profile> none = new Outcome<>();
        repo.getProfiles(null, account, none);
        assertTrue(none.<List<Profile>>get().isEmpty());
    }

    @Test
    public void temperaturesStatisticsRemoteMonitorAndDeviceOperations() throws Exception {
        Account account = register("13600000004", "secret1");
        Profile profile = addProfile(account, "Leo");
        // t0 is a minute in the past, so the readings at t0, t0 + 10 s and t0 + 20 s all lie
        // before now.
        long t0 = System.currentTimeMillis() - 60_000;
        Temperature first = reading(account, profile, t0, 37.1f);
        Outcome<BaseResponeOldModel> one = new Outcome<>();
        repo.uploadTemperature(null, first, one);
        one.get();
        // A successful single upload marks the reading itself as synced.
        assertTrue(first.getSync());
        Outcome<BaseResponeOldModel> batch = new Outcome<>();
        repo.uploadTemperatures(null, Arrays.asList(reading(account, profile, t0 + 10_000, 37.6f),
                reading(account, profile, t0 + 20_000, 38.2f)), batch);
        batch.get();

        Outcome<Temperature> local = new Outcome<>();
        // The window t0 to t0 + 20 000 must return all 3 readings, so both ends are included; they
        // are ordered by time, and the last is 38.2.
        repo.getTemperatures(null, profile, t0, t0 + 20_000, local);
        List<Temperature> readings = local.get();
        assertEquals(3, readings.size());
        assertEquals(38.2f, readings.get(2).getProcessed(), 0.001f);

        // the reading saved one by one counted in its day's statistics
        Outcome<TemperatureDayStatistics> days = new Outcome<>();
        repo.getDayStatistics(null, profile, days);
        List<TemperatureDayStatistics> stats = days.get();
        assertEquals(1, stats.size());
        // The total is 1, not 3: only the reading uploaded with uploadTemperature counts, and the
        // two batch readings do not.
        assertEquals(1, (int) stats.get(0).getTotal());

        // remote monitoring: the flag is kept locally, the latest readings come from the cloud
        profile.setIsMonitorEnabled(1);
        Outcome<BaseResponeOldModel> flag = new Outcome<>();
        // saveProfileLocally stores the monitor flag; drainDisk lets the write finish before
        // localApi reads the profile back.
        repo.saveProfileLocally(null, profile, true, flag);
        flag.get();
        drainDisk();
        Outcome<Profile> localProfiles = new Outcome<>();
        repo.localApi.getProfiles(null, account, localProfiles);
        assertEquals(1, localProfiles.<List<Profile>>get().get(0).getIsMonitorEnabled());
        Outcome<Temperature> latest = new Outcome<>();
        // Asking from t0 + 5 000 leaves out the reading at t0, so only the two batch readings at
        // t0 + 10 000 and t0 + 20 000 come back, in time order.
        repo.getLatestTemperature(null, profile, t0 + 5_000, latest);
        List<Temperature> remote = latest.get();
        assertEquals(2, remote.size());
        assertEquals(t0 + 20_000, (long) remote.get(1).getRecordTime());

        // device operations: a session overlapping the asked window is found
        DeviceOperation operation = new DeviceOperation();
        operation.setAccountId(account.getAccountId());
        operation.setProfileId(profile.getProfileId());
        // The session from 100 to 200 overlaps the window 150 to 300 asked below, because it
        // starts before the window ends and ends after the window starts.
        operation.setConnetTime(100L);
        operation.setDisconnetTime(200L);
        Outcome<DeviceOperation> savedOperation = new Outcome<>();
        repo.uploadDeviceOperation(null, operation, savedOperation);
        savedOperation.get();
        Outcome<DeviceOperation> operations = new Outcome<>();
        repo.getDeviceOperations(null, profile, 150L, 300L, operations);
        assertEquals(1, operations.<List<DeviceOperation>>get().size());
    }

    @Test
    public void memosAddListQueryDelete() throws Exception {
        // No one registers or signs in here; the account id 5 and profile id 9 are built by hand
        // and serve only as memo keys.
        Account account = new Account();
        account.setAccountId(5);
        Profile profile = new Profile(5);
        profile.setProfileId(9);
        MemoModel memo = new MemoModel(account, profile, MemoModel.MEMO_TYPE_HOSPITAL);
        memo.setCreateTime(1000L);
        MemoHospitalModel visit = new MemoHospitalModel();
        visit.setHospital("City Hospital");
        visit.setDoctor("Dr. Chen");
        visit.setSymptoms(Collections.singletonList("cough"));
        memo.setMemoHospitalModel(visit);
        Outcome<MemoModel> added = new Outcome<>();
        repo.updateMemo(null, memo, added);
        added.get();

        Outcome<MemoModel> page = new Outcome<>();
        // Page 1 with 20 per page holds the one memo, including the doctor of the hospital visit.
        repo.getMemoList(null, account, 1, 20, page);
        List<MemoModel> list = page.get();
        assertEquals(1, list.size());
        assertEquals("Dr. Chen", list.get(0).getMemoHospitalModel().getDoctor());
        Outcome<MemoModel> inDay = new Outcome<>();
        // The window 0 to 2000 contains the memo's create time of 1000.
        repo.getMemos(null, profile, 0L, 2000L, inDay);
        assertEquals(1, inDay.<List<MemoModel>>get().size());

        Outcome<Void> deleted = new Outcome<>();
        // uploadMemos with the listed memos removes them, so the next page is empty.
        repo.uploadMemos(null, list, deleted);
        deleted.get();
        Outcome<MemoModel> after = new Outcome<>();
        repo.getMemoList(null, account, 1, 20, after);
        assertTrue(after.<List<MemoModel>>get().isEmpty());
    }

    /** Collects the LogoutEvent that a refused token posts. */
    public static class LogoutWatcher {
        final CountDownLatch seen = new CountDownLatch(1);

        @Subscribe
        public void onLogout(LogoutEvent event) {
            seen.countDown();
        }
    }

    @Test
    public void expiredTokenSignsOutAndNoNetworkFailsAtOnce() throws Exception {
        register("13500000005", "secret1");
        // Registration stores accountId in the default preferences, and the check near the end
        // shows it is removed again after the forced sign-out.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("accountId"));
        LogoutWatcher watcher = new LogoutWatcher();
        EventBus.getDefault().register(watcher);
        try {
            // After this the cloud refuses the current token, so the next authenticated call gets
            // 401.
            screens.cloud.expireTokens();
            Outcome<Integer> refused = new Outcome<>();
            repo.verifyCode(null, "secret1", "secret9", "secret9", refused);
            assertEquals(401, refused.error().getCode());
            // The refused call posts a LogoutEvent; idle then runs the sign-out work, which clears
            // accountId and the token.
            assertTrue(watcher.seen.await(5, TimeUnit.SECONDS));
            idle();
            assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("accountId"));
            assertNull(AccountSession.getToken());
        } finally {
            // Unregistered in finally, so that a failed assertion does not leave the watcher on
            // the shared default bus.
            EventBus.getDefault().unregister(watcher);
        }

        // Marks every network the connectivity service reports as disconnected through its
        // Robolectric shadow.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        Outcome<Account> offline = new Outcome<>();
        signIn("13500000005", "secret1", offline);
        NetworkError error = offline.error();
        // With no network the sign-in fails with code 103 and the message from error_net_no_net.
        assertEquals(103, error.getCode());
        assertEquals(app.getString(R.string.error_net_no_net), error.getMessage());
    }

    /**
     * Builds an unsynced reading from the fixed device PATCH-1, with raw and processed both set to
     * the given Celsius value and record and update time both set to time.
     */
    private static Temperature reading(Account account, Profile profile, long time, float celsius) {
        Temperature t = new Temperature();
        t.setAccountId(account.getAccountId());
        t.setProfileId(profile.getProfileId());
        t.setDeviceId("PATCH-1");
        t.setRecordTime(time);
        t.setUpdateTime(time);
        t.setRaw(celsius);
        t.setProcessed(celsius);
        return t;
    }
}
