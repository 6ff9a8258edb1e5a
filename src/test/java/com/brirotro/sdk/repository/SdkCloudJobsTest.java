/*
 * Drives the started SDK against a local SdkCloudServer on loopback and checks, job by job, what
 * reaches the server: token fetch and licence refusal, saved-data and log uploads, upload
 * progress, subject registration and binding, connect reports and the device channel list. The SDK
 * is started in the first @Before call and kept, the static server field serving as the marker;
 * the @AfterClass hook stops both and clears the field. SDK work runs partly on background threads
 * and partly on Robolectric's main looper, so every wait goes through await, which moves both the
 * looper clock and real time. Each test uses its own device id and filters the server's events by
 * it, as the server keeps what earlier tests sent.
 */
package com.brirotro.sdk.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.DeviceJobsTest;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.log.EventLogger;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.model.cloud.ConnectEvent;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.manager.SubjectManager;
import com.brirotro.sdk.open.repository.UploadListener;
import com.brirotro.sdk.repository.cache.ViatomDeviceChannelUtils;
import com.brirotro.sdk.repository.device.LogUploader;
import com.brirotro.sdk.repository.device.UploaderStrategy;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.repository.local.disk.ConnectEventCache;
import com.brirotro.sdk.repository.remote.UploaderManager;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.sdkcloud.SdkCloudServer;

/**
 * The SDK started as the app starts it, talking to the SDK-cloud stand-in on loopback.
 * The SDK's singletons live for the whole run, so the SDK is started once and each job uses its
 * own device and tenant.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCloudJobsTest {
    /**
     * Project id the SDK is started with; events sent under it are read back from the server under
     * the same name.
     */
    private static final String TENANT = "tenant-a";
    private static SdkCloudServer server;

    @Before
    public void startSdkOnce() throws Exception {
        // The server is static and set on the first call, so later tests in the class skip the
        // start.
        if (server != null) {
            return;
        }
        // The server knows app-1 with key-1, the same pair given to the builder, and lists one
        // provider, which the channel-list test expects to come first.
        server = new SdkCloudServer().registerApp("app-1", "key-1").addProvider("O2Ring").start();
        VitalClient.Builder builder = new VitalClient.Builder()
                .setUploadStrategy(new UploaderStrategy().setUpload(true).setSave(true))
                .setAppId("app-1")
                .setAppKey("key-1");
        // Points the SDK's base URL at the local server.
        builder.putExtra(VitalClient.Builder.Key.baseUrl, server.url());
        builder.putExtra(VitalClient.Builder.Key.projectId, TENANT);
        Context context = ApplicationProvider.getApplicationContext();
        if (VitalClient.getInstance().getBuilder() != null) {
            // another test class already started the SDK in this sandbox, with its own settings
            DeviceJobsTest.stopSdkOfEarlierTest();
        }
        VitalClient.getInstance().init(context, builder);
        // the start fetches the channel list; its answer comes on the main looper, which each test resets
        await("the channel list", () -> !ViatomDeviceChannelUtils.getInstance().getChannelMode().isEmpty());
    }

    /** Leaves the SDK stopped, so that a later test class starts it with its own settings. */
    @AfterClass
    public static void stopSdk() throws Exception {
        // Stops the SDK first, then the server, and clears the field so a later start builds a new
        // one.
        DeviceJobsTest.stopSdkOfEarlierTest();
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Polls up to 300 times; each round advances the main looper's clock by 100 ms, running what
     * falls due, and sleeps 100 ms of real time for background threads, so a wait gives up after
     * about 30 s of each.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Builds a VV200 temperature record; the device id doubles as name and serial, so dataEventsOf
     * can find it by deviceName, and receiveTime lies 5 ms after the record time.
     */
    private static VitalData temperature(String deviceId, long time, String displayTemp) {
        VitalData vitalData = new VitalData();
        vitalData.deviceID = deviceId;
        vitalData.deviceModel = DeviceModel.VV200;
        vitalData.deviceName = deviceId;
        vitalData.deviceSN = deviceId;
        vitalData.time = time;
        vitalData.putData(DataType.DataKey.time, time);
        vitalData.putData(DataType.DataKey.receiveTime, time + 5);
        vitalData.putData(DataType.DataKey.flash, false);
        vitalData.putData("fw", "1.0.7");
        vitalData.putData("rssi", -60);
        vitalData.putData("battery", 80);
        vitalData.putData("rawTemp", "36.1");
        vitalData.putData("displayTemp", displayTemp);
        return vitalData;
    }

    /**
     * Returns a new list of the tenant's data events whose deviceName equals the given id; it
     * reads the server afresh on each call, so await conditions see new arrivals.
     */
    private static List<JsonObject> dataEventsOf(String deviceId) {
        List<JsonObject> result = new CopyOnWriteArrayList<>();
        for (JsonObject e : server.events(TENANT, "dataEvent")) {
            if (deviceId.equals(e.get("deviceName").getAsString())) {
                result.add(e);
            }
        }
        return result;
    }

    /** The started SDK holds a token from the cloud; with no licence file it connects nothing (3401). */
    @Test
    public void startedSdkHasTokenAndNoLicence() throws Exception {
        // The token comes from the cloud after start, so it is waited for rather than read at
        // once.
        await("the token", () -> !UploaderManager.getToken().isEmpty());
        assertNull(VitalClient.getInstance().connectLastDevice());
        List<Integer> codes = new CopyOnWriteArrayList<>();
        VitalClient.getInstance().connect(new Device("AA:BB:CC:00:00:01", "ECGRec_01", 0),
                new BleConnectOptions.Builder().build(), new BluetoothConnectListener() {
                    @Override
                    public void onError(Device device, int code, String errorMsg) {
                        codes.add(code);
                    }
                });
        // The list is checked right after connect with no wait, so the refusal with code 3401 must
        // be delivered before connect returns, and only once.
        assertEquals(List.of(3401), codes);
    }

    /** A saved temperature is stored, then uploaded gzip-compressed and deleted. */
    @Test
    public void savedTemperatureIsUploadedAndRemoved() throws Exception {
        long t = 1_700_000_000_000L;
        new Uploader().postDataSaveEvent(temperature("V200-19", t, "37.2"));

        // Exactly one data event for this device reaches the server.
        await("the data event", () -> dataEventsOf("V200-19").size() == 1);
        JsonObject data = dataEventsOf("V200-19").get(0).getAsJsonObject("data");
        assertEquals("37.2", data.get("displayTemp").getAsString());
        // The record's time arrives as recordTime.
        assertEquals(t, data.get("recordTime").getAsLong());
        assertEquals(80, data.get("battery").getAsInt());
        assertTrue(server.gzippedTypes().contains("dataEvent"));
        // The uploaded record leaves the local store, so the pending count for this device drops
        // to zero.
        await("the stored record to go", () -> new Uploader().getRemainCount("V200-19") == 0);
    }

    /** Pending records are counted, and the listener hears how many went up. */
    @Test
    public void pendingCountAndProgress() throws Exception {
        // A copy-on-write list lets callbacks add from any thread while the test reads it.
        List<String> progress = new CopyOnWriteArrayList<>();
        Uploader uploader = new Uploader();
        uploader.setListener(new UploadListener() {
            @Override
            public void onTotalDataCountChange(long currentCount, long allTotalCount) {
                progress.add("total " + currentCount + "/" + allTotalCount);
            }

            @Override
            public void onUpload(String id, long count, long currentTotalCount, long totalCount) {
                // Recorded as "<id> <currentTotalCount> left <totalCount>", e.g. "V200-20 2 left
                // 0" once both records of this device are up.
                progress.add(id + " " + currentTotalCount + " left " + totalCount);
            }

            @Override
            public void onUpload(String id, long currentCount) {
            }
        });
        // With cloud upload off the two records are only saved, so the pending count can be seen
        // at 2 before anything is sent.
        VitalClient.getInstance().getBuilder().allowUploadDataToCloud(false);
        uploader.postDataSaveEvent(temperature("V200-20", 1_700_000_100_000L, "36.8"),
                temperature("V200-20", 1_700_000_101_000L, "36.9"));
        await("two pending records", () -> uploader.getRemainCount("V200-20") == 2);

        // Turning upload back on releases both records; the flag lives on the shared builder, so
        // it also has to be on for later tests.
        VitalClient.getInstance().getBuilder().allowUploadDataToCloud(true);
        await("the upload", () -> progress.contains("V200-20 2 left 0"));
        // The total callback must have reported 2 and 0; the message prints the whole progress
        // list when it has not.
        assertTrue(progress.toString(), progress.contains("total 2/0"));
        // No record of any device is left pending.
        assertEquals(0, uploader.getRemainCount());
        // The listener is removed so later tests do not write into this test's list.
        uploader.setListener(null);
    }

    /** An SDK log event goes to the cloud as a gzip-compressed system event. */
    @Test
    public void logEventIsUploaded() throws Exception {
        // The static switch is not reset, so it stays on for the rest of the run.
        LogUploader.enable = true;
        EventLogger.logEvent(new Device("AA:BB:CC:00:00:21", "ECGRec_21", 0), EventLogger.Type.connection, "connected");

        // The event is matched by the device name given to logEvent.
        await("the system event", () -> {
            for (JsonObject e : server.events(TENANT, "systemEvent")) {
                if ("ECGRec_21".equals(e.get("deviceName").getAsString())) return true;
            }
            return false;
        });
        assertTrue(server.gzippedTypes().contains("systemEvent"));
        // The log event is deleted from the database once it is up.
        await("the stored log event to go", () -> DatabaseManager.getInstance().getLogEventDAO().getCount() == 0);
    }

    /** A subject is registered, a sensor bound to it, and a user event sent. */
    @Test
    public void subjectRegisterBindAndEvent() throws Exception {
        SubjectManager manager = new SubjectManager();
        List<String> results = new CopyOnWriteArrayList<>();
        // One callback serves all three calls, so each await waits for the next entry and the
        // entry's index tells which call it answers.
        Callback callback = new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                results.add("ok");
            }

            @Override
            public void onError(int code, String message) {
                results.add("error " + code + " " + message);
            }
        };
        manager.register("tenant-b", "subject-7", callback);
        await("the registration", () -> results.size() == 1);
        assertEquals("ok", results.get(0));
        assertTrue(server.subjects("tenant-b").contains("subject-7"));

        // Binding sends a Connect sensor event under tenant-b that carries the sensor and subject
        // ids.
        manager.bindDevice("V200-22", "tenant-b", "subject-7", 1_700_000_200_000L, callback);
        await("the binding", () -> results.size() == 2);
        assertEquals("ok", results.get(1));
        JsonObject connect = server.events("tenant-b", "sensorEvent").get(0);
        assertEquals("V200-22", connect.get("sensorId").getAsString());
        assertEquals("Connect", connect.get("subtype").getAsString());
        assertEquals("subject-7", connect.get("subjectId").getAsString());

        // The server expires the tokens it has handed out, and the user-event upload that follows
        // must still come back ok.
        server.expireTokens();
        List<CloudEvent> events = new CopyOnWriteArrayList<>();
        events.add(CloudEvent.userEvent("V200-22", 1L, 2L, "feeling warm"));
        manager.eventUpload("tenant-b", events, callback);
        await("the user event", () -> results.size() == 3);
        assertEquals("ok", results.get(2));
        assertEquals("feeling warm", server.events("tenant-b", "userEvent").get(0).get("message").getAsString());
        // Puts the class tenant back as project id, so the events of later tests are looked up
        // under TENANT.
        VitalClient.getInstance().putExtra(VitalClient.Builder.Key.projectId, TENANT);
    }

    /** A cached connect event is reported; the licence server refuses it, so it stays cached. */
    @Test
    public void connectEventIsReportedAndRefused() throws Exception {
        // The cache key is the tenant and sensor id joined by an underscore, as the last assert
        // reads it.
        ConnectEventCache.put(TENANT, "V200-23", new ConnectEvent("V200-23", "VV200", 28800, "Asia/Shanghai", "id-1", "app-1", 1_700_000_300_000L));
        DatabaseManager.postCloudEventSave(new CloudEvent().setType("sensorEvent").setSensorId("V200-23")
                .setManual(1).setTimezone().setTimezoneName().setSubtype("Connect").setRecordTime(1_700_000_300_000L));

        // First a connect report for this sensor must reach the server, then a sensor event under
        // TENANT.
        await("the connect report", () -> {
            for (JsonObject r : server.connectReports()) {
                if ("V200-23".equals(r.get("sensorId").getAsString())) return true;
            }
            return false;
        });
        await("the sensor event", () -> !server.events(TENANT, "sensorEvent").isEmpty());
        // One more second of main-looper time lets the refusal be handled before the cache is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Refused, the event stays in the not-uploaded list.
        assertTrue(ConnectEventCache.getNotUploadedList().contains(TENANT + "_V200-23"));
    }

    /** The device channel list is fetched, cached and used to accept device names. */
    @Test
    public void channelListIsFetchedAndCached() throws Exception {
        await("the channel list", () -> !ViatomDeviceChannelUtils.getInstance().getChannelMode().isEmpty());
        // The first cached entry's type matches the provider registered when the server was
        // started.
        assertEquals("O2Ring", ViatomDeviceChannelUtils.getInstance().getChannelMode().get(0).getDevice_type());
    }
}
