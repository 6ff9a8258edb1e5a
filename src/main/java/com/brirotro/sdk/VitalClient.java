/*
 * Singleton entry point of the SDK, built on DefaultVitalBleManager. init sets up crash reporting,
 * logging, license credentials, storage, the upload, network and location modules, the Bluetooth
 * time service and the aoj manager, once, guarded by the volatile isInitial flag that destroy
 * clears again. Settings live in a VitalClient.Builder stored by init, and the VitalClient setters
 * write into that same Builder. execute, startOTA and startWatch check arguments, init state,
 * device readiness or license presence before handing work to DeviceCommandHelper or the
 * DeviceHub. Failures go to the caller's callback or listener.
 */
package com.brirotro.sdk;

import android.app.Application;
import android.content.Context;

import com.brirotro.sdk.base.DefaultVitalBleManager;
import com.brirotro.sdk.base.DeviceCommandHelper;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.base.connect.ConnectResumeStrategy;
import com.brirotro.sdk.ble.BleCurrentTimeServer;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.ble.ota.OTAListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.exception.BrirotroCrashHandler;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.open.config.ClockSyncConfig;
import com.brirotro.sdk.open.config.LocationGrantConfig;
import com.brirotro.sdk.open.config.NetworkGrantConfig;
import com.brirotro.sdk.repository.cache.ViatomDeviceChannelUtils;
import com.brirotro.sdk.repository.device.UploaderStrategy;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.location.MyLocationManager;
import com.brirotro.sdk.repository.remote.UploaderManager;
import com.brirotro.sdk.utils.LicenseUtils;
import com.brirotro.sdk.utils.NetworkUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * mContext, mDeviceHub and isLicenseFileExists come from the parent class; the private constructor
 * and the holder below keep a single instance.
 */
public final class VitalClient extends DefaultVitalBleManager {

    /**
     * The Builder from the init call that last ran its body; getBuilder returns it and the
     * VitalClient setters mutate it in place, so the caller's Builder object sees those changes
     * too.
     */
    Builder builder;
    /**
     * volatile so that a value written by init or destroy on one thread is visible to execute and
     * destroy on another.
     */
    private volatile boolean isInitial;

    private VitalClient() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialisation runs once even under concurrent calls.
     */
    private static class SingletonHolder {
        private static final VitalClient INSTANCE = new VitalClient();
    }

    public static final VitalClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void init(Context context) {
        // Uses a default Builder, with the Formal environment field, a Test environment extra in
        // debug builds, no app credentials, and saving and cloud upload off.
        init(context, new VitalClient.Builder());
    }

    /**
     * Init {@link VitalClient}
     * <p>
     * this method should been called before any {@link VitalClient} methods call.
     */
    public void init(Context context, VitalClient.Builder builder) {
        // Both arguments are checked before the isInitial test, so a null argument throws even
        // when the client is already initialised.
        Objects.requireNonNull(context);
        Objects.requireNonNull(builder);
        // A second call while initialised does nothing, so its Builder is ignored; destroy must
        // run first for a different Builder to take effect.
        if (!isInitial) {
            // Only the application context is used from here on, so no Activity passed in is kept.
            Context appContext = context.getApplicationContext();

            BrirotroCrashHandler.getInstance().init(appContext);
            BrirotroCrashHandler.getInstance().putExtra("sdkVersionName", getVersion());
            BrirotroCrashHandler.getInstance().putExtra("sdkVersionCode", getVersionCode() + "");
            BrirotroCrashHandler.getInstance().putExtra("sdkCommonName", "1.3.2");
            BrirotroCrashHandler.getInstance().putExtra("sdkCommonCode", "493");
            VitalLog.init(appContext);

            // Must be assigned before checkLicense, because that method calls setAppId, setAppKey
            // and setId, which all go through getBuilder() and would otherwise find no Builder.
            this.builder = builder;
            checkLicense(appContext);

            super.init(appContext);

            LogUtils.v("-----------start initialize ExampleVendor SDK-----------");
            LogUtils.v("sdkVersionName = " + getVersion());
            LogUtils.v("sdkVersionCode = " + getVersionCode());
            LogUtils.v("sdkCoreBuildType = debug");
            LogUtils.v("sdkCoreBuildId = 9d2ad8f7");
            LogUtils.v("sdkCoreBuildTime = 1702023862977");
            LogUtils.v("sdkCommonName = 1.3.2");
            LogUtils.v("sdkCommonCode = 493");
            LogUtils.v("sdkCommonBuildType = debug");
            LogUtils.v("sdkCommonBuildId = e4ec589");
            LogUtils.v("sdkCommonBuildTime = 1702023265528");
            // In a debug build this prints Test, taken from the extra, even though
            // builder.environment stays Formal unless setEnvironment was called.
            LogUtils.v("environment: " + String.valueOf((Object) builder.getExtra(Builder.Key.environment)));
            LogUtils.v("deviceInfo: \n" + BrirotroCrashHandler.getInstance().collectDeviceInfoString());

            // Storage is opened under the app's private files directory before initModules starts
            // the database and uploader.
            VivaLINKMMKV.initialize(appContext, appContext.getFilesDir().getAbsolutePath() + "/mmkv");
            initModules(appContext, builder);
            initExtras();

            // An Application set on the Builder wins; otherwise the application context is used
            // when it is an Application. Only the fallback path catches exceptions, so a failure
            // with an explicitly set Application propagates out of init.
            if (builder.application != null) {
                initApplication(builder.application);
            } else if (appContext instanceof Application) {
                try {
                    initApplication((Application) appContext);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
            BleCurrentTimeServer.getInstance().init(appContext);
            initAOJ(appContext);
            ViatomDeviceChannelUtils.getInstance().init();

            LogUtils.v("-----------end initialize ExampleVendor SDK-----------");
            // Set last, so if any step above throws, isInitial stays false and a later init call
            // runs every step again.
            isInitial = true;
        }
    }

    /**
     * init is called before start, and the SDK version reported afterwards is logged.
     */
    private void initAOJ(Context context) {
        aoj.AojManager.getInstance().init(context);
        aoj.AojManager.getInstance().start(context);
        LogUtils.v("AOJ SDK Version:" + aoj.AojManager.getInstance().getSdkVersion());
    }

    /**
     * isLicenseFileExists records only whether a license file is found at all. The app id, app key
     * and id reach the Builder only when the status is SUCCESS and all three are non-empty. A
     * license that exists but fails, or that lacks a field, leaves the flag true and the
     * credentials unchanged.
     */
    private void checkLicense(Context context) {
        LicenseUtils.LicenseResult licenseFile = LicenseUtils.getLicenseResult(context);
        if (licenseFile.getStatus() == LicenseUtils.LicenseStatus.LICENSE_NOT_EXISTS) {
            isLicenseFileExists = false;
        } else {
            isLicenseFileExists = true;
            if (licenseFile.getStatus() == LicenseUtils.LicenseStatus.SUCCESS) {
                // The three values are set together or not at all.
                if (!StringUtils.isEmpty(licenseFile.getAppId()) && !StringUtils.isEmpty(licenseFile.getAppKey()) && !StringUtils.isEmpty(licenseFile.getId())) {
                    setAppId(licenseFile.getAppId());
                    setAppKey(licenseFile.getAppKey());
                    setId(licenseFile.getId());
                }
            }
        }
    }

    /**
     * Starts the database, the uploader (which receives the whole Builder), and the network and
     * location modules, in that order. The two grant modules receive the config objects, which
     * only the deprecated setters replace; grantNetworkInfo and grantLocationInfo change just the
     * Builder flags. The location module is given the inherited mContext instead of the context
     * argument.
     */
    private void initModules(Context context, Builder builder) {
        // init databases
        DatabaseManager.getInstance().init(context, "FLAG_USE_ROOM");

        // init local service
        UploaderManager.getInstance().init(context, builder);

        NetworkUtils.initGrantConfig(builder.networkGrantConfig);

        MyLocationManager.getInstance().init(mContext, builder.locationGrantConfig);

    }

    /**
     * cancel ota, currently does nothing
     */
    public void cancelOTA() {
    }

    @Override
    public void destroy() {
        // Tears down only when initialised, then clears the flag so init can run again with a new
        // Builder; the stored builder field is kept until then.
        if (isInitial) {
            LogUtils.d("VitalClient#destroy()");
            super.destroy();
            isInitial = false;
        }
    }

    /**
     * Null arguments throw NullPointerException with the messages given; other failures go to the
     * callback with code 3200. An empty device id yields onError alone, while the uninitialised
     * and not-ready cases call onStart before onError. For example, a device with id "" gets
     * onError(3200, "device id can not be empty") even before init.
     */
    public void execute(Device device, CommandRequest request, Callback callback) {
        Objects.requireNonNull(callback, "callback can not be null");
        Objects.requireNonNull(device, "device can not be null");
        Objects.requireNonNull(request, "request can not be null");
        if (StringUtils.isEmpty(device.getId())) {
            callback.onError(3200, "device id can not be empty");
            return;
        }
        if (!isInitial) {
            callback.onStart();
            callback.onError(3200, "you should call init(Context) method first");
            return;
        }
        if (!DeviceHub.getInstance().isDeviceReady(device)) {
            callback.onStart();
            callback.onError(3200, "device should be ready first!");
            return;
        }
        // The callback is handed on unchanged, and this method does not call onStart on this path.
        DeviceCommandHelper.getInstance().execute(device, request, callback);
    }

    private DeviceHub getBleManager() {
        return mDeviceHub;
    }

    public Builder getBuilder() {
        return builder;
    }

    private String getDescription(Device device, CommandRequest request) {
        String description = "";
        if (device == null) {
            description += ("device = null");
        } else {
            if (StringUtils.isEmpty(device.getId())) {
                description += ("device.id = empty");
            }
        }
        if (request == null) {
            description += ", ";
            description += ("request = null");
        }

        return description;
    }

    /**
     * @return the package name of the host application, or "N/A" before init
     */
    public String getPackageName() {
        return mContext == null ? "N/A" : mContext.getPackageName();
    }

    /**
     * @return SDK version
     */
    public String getVersion() {
        return "3.2.11";
    }

    /**
     * @return SDK version code
     */
    public int getVersionCode() {
        return 2493;
    }

    /**
     * get all watch device
     */
    public List<Device> getWatchDevices() {
        // Reads the inherited mDeviceHub directly, without checking isInitial.
        return mDeviceHub.getWatchDevices();
    }

    /**
     * Loads an optional engineering client by reflection, then calls its static getInstance and
     * its init(Context) with mContext. A class absent from the build is ignored silently; any
     * other failure is logged only in debug builds, and init carries on either way.
     */
    private void initExtras() {
        try {
            Class<?> aClass = Class.forName("com.brirotro.sdk.engineer.EngineeringClient");
            Method getInstance = aClass.getDeclaredMethod("getInstance");
            Object client = getInstance.invoke(null);
            Method init = aClass.getDeclaredMethod("init", Context.class);
            init.invoke(client, mContext);
        } catch (Throwable e) {
            if (e instanceof NoClassDefFoundError
                    || e instanceof ClassNotFoundException) {
                // ignore
            } else if (BuildConfig.DEBUG) {
                LogUtils.i(e);
            }
        }
    }

    public void initProfile(Device device, Profile profile) {
        // No null check or init check is made before the event is posted.
        DeviceMaster.postPersonInitEvent(device, profile);
    }

    /**
     * open log
     */
    public void openLog() {
        LogUtils.openLog();
    }

    /**
     * close log
     */
    public void closeLog() {
        LogUtils.closeLog();
    }

    /**
     * allow sdk when log is opened write log to file.
     *
     * @param b true is allow write log to file, false is disallow
     */
    @Deprecated
    public void alloWriteToFile(boolean b) {
        // Has the same effect as allowWriteToFile.
        LogUtils.allowWriteToFile(b);
    }

    /**
     * allow sdk when log is opened write log to file.
     *
     * @param b true is allow write log to file, false is disallow
     */
    public void allowWriteToFile(boolean b) {
        LogUtils.allowWriteToFile(b);
    }

    /**
     * Writes into the Builder that init stored, as all the VitalClient setters below do, so they
     * depend on init having assigned builder.
     */
    public VitalClient putExtra(String key, Object value) {
        getBuilder().putExtra(key, value);
        return this;
    }

    /**
     * Private, and called only from checkLicense.
     */
    private VitalClient setId(String id) {
        getBuilder().setId(id);
        return this;
    }

    public VitalClient setAppId(String appId) {
        getBuilder().setAppId(appId);
        return this;
    }

    /**
     * Builder.setAppKey throws NullPointerException on null.
     */
    public VitalClient setAppKey(String appKey) {
        getBuilder().setAppKey(appKey);
        return this;
    }

    /**
     * One switch for both saving to the local database and uploading to the cloud; the RTS upload
     * flag is left unchanged.
     */
    public VitalClient setDataToCloudEnable(boolean enable) {
        getBuilder().allowSaveDataToDB(enable);
        getBuilder().allowUploadDataToCloud(enable);
        return this;
    }

    /**
     * Builder.putExtra rejects null, so a null profile id throws NullPointerException.
     */
    public VitalClient setProfileId(String profileId) {
        getBuilder().setProfileId(profileId);
        return this;
    }

    @Override
    public void startOTA(Device device, File file, OTAListener listener) {
        // Passes checkBattery as true.
        startOTA(device, file, listener, true);
    }

    /**
     * start ota
     *
     * @param file     ota file
     * @param listener ota upgrade listener
     */
    @Override
    public void startOTA(Device device, File file, OTAListener listener, boolean checkBattery) {
        // The checks run in order: null, missing, not a regular file. The first failure is
        // reported and the DeviceHub is never called. A directory, for example, exists but fails
        // isFile and gets "must be a file".
        if (file == null) {
            publishOTAError(device, 3200, "ota file can not be null", listener);
            return;
        }
        if (!file.exists()) {
            publishOTAError(device, 3200, "file not exists", listener);
            return;
        }
        if (!file.isFile()) {
            publishOTAError(device, 3200, "must be a file", listener);
            return;
        }
        mDeviceHub.startOTA(device, file, listener, checkBattery);
    }

    public void startWatch(Device device, BleConnectOptions options) {
        // Without a license file the call only logs a warning and returns, and the caller gets no
        // error.
        if (!isLicenseFileExists) {
            LogUtils.w("VitalClient#startWatch(), license file not exists");
            return;
        }
        mDeviceHub.startWatch(device, options);
    }

    public void stopWatch(Device device) {
        // Has no license check, so it reaches the DeviceHub even when startWatch was refused.
        mDeviceHub.stopWatch(device);
    }

    private void publishOTAError(Device device, int errorCode, String message, OTAListener listener) {
        // With no listener the error becomes a RuntimeException carrying the message, so startOTA
        // throws instead of returning.
        if (listener == null) {
            throw new RuntimeException(message);
        } else {
            listener.onError(device, 3200, message);
        }
    }

    /**
     * Holds every SDK setting: public fields that the SDK reads directly, plus an extras map keyed
     * by the names in Key. Several setters write both a field and an extra, so the two views stay
     * in step only when those setters are used instead of assigning the public fields.
     */
    public static final class Builder {
        /**
         * Shared default instances: every Builder that does not replace them refers to the same
         * objects, so changing state on one of them affects each such Builder.
         */
        private static final ConnectResumeStrategy DEFAULT_STRATEGY = new ConnectResumeStrategy();
        private static final UploaderStrategy DEFAULT_UPLOAD_STRATEGY = new UploaderStrategy();
        private static final LocationGrantConfig DEFAULT_LOCATION_CONFIG = new LocationGrantConfig();
        private static final NetworkGrantConfig DEFAULT_NETWORK_CONFIG = new NetworkGrantConfig();
        private static final ClockSyncConfig DEFAULT_CLOCK_SYNC_CONFIG = new ClockSyncConfig();
        public String id;
        public Environment environment = Environment.Formal;
        public Application application;
        public String appId;
        public String appKey;
        public ConnectResumeStrategy resumeStrategy = DEFAULT_STRATEGY;
        public UploaderStrategy uploadStrategy = DEFAULT_UPLOAD_STRATEGY;
        public LocationGrantConfig locationGrantConfig = DEFAULT_LOCATION_CONFIG;
        public NetworkGrantConfig networkGrantConfig = DEFAULT_NETWORK_CONFIG;
        public ClockSyncConfig clockSyncConfig = DEFAULT_CLOCK_SYNC_CONFIG;
        public BluetoothConnectListener listener;
        /**
         * Defaults: clock sync on connect and auto-sampling are on; saving, both uploads and the
         * network and location grants are off.
         */
        private boolean allowForceClockSyncOnceConnected = true;
        private boolean allowSaveDataToDB = false;
        private boolean allowUploadDataToCloud = false;
        private boolean allowUploadRTSDataToCloud = false;
        private boolean grantNetworkInfo = false;
        private boolean grantLocationInfo = false;
        private boolean autoStartSampling = true;
        /**
         * Values are never null, because putExtra rejects null, so getExtra returning null means
         * the key is absent.
         */
        private Map<String, Object> extras;

        public Builder() {
            extras = new HashMap<>();
            // Every Builder starts with a fixed profile id extra and an environment extra, which
            // is Test in a debug SDK build and otherwise the field's Formal.
            extras.put(Key.profileId, "ExampleVendor");
            extras.put(Key.environment, BuildConfig.DEBUG ? Environment.Test : environment);
        }

        public Builder allowForceClockSyncOnceConnected(boolean allowForceClockSyncOnceConnected) {
            this.allowForceClockSyncOnceConnected = allowForceClockSyncOnceConnected;
            return this;
        }

        public Builder allowSaveDataToDB(boolean allowSaveDataToDB) {
            this.allowSaveDataToDB = allowSaveDataToDB;
            return this;
        }

        public Builder allowUploadDataToCloud(boolean allowUploadDataToCloud) {
            this.allowUploadDataToCloud = allowUploadDataToCloud;
            return this;
        }

        public Builder allowUploadRTSDataToCloud(boolean allowUploadRTSDataToCloud) {
            this.allowUploadRTSDataToCloud = allowUploadRTSDataToCloud;
            return this;
        }

        /**
         * The cast is unchecked, so a wrong target type fails with ClassCastException at the
         * caller's assignment, not here. Assigning getExtra(Key.environment) to a String, for
         * example, throws.
         */
        public <T> T getExtra(String key) {
            Object o = extras.get(key);
            return o == null ? null : (T) o;
        }

        public Builder grantLocationInfo(boolean grantLocationInfo) {
            this.grantLocationInfo = grantLocationInfo;
            return this;
        }

        public Builder grantNetworkInfo(boolean grantNetworkInfo) {
            this.grantNetworkInfo = grantNetworkInfo;
            return this;
        }

        public boolean isAllowForceClockSyncOnceConnected() {
            return allowForceClockSyncOnceConnected;
        }

        public boolean isAllowSaveDataToDB() {
            return allowSaveDataToDB;
        }

        public boolean isAllowUploadDataToCloud() {
            return allowUploadDataToCloud;
        }

        public boolean isAllowUploadRTSDataToCloud() {
            return allowUploadRTSDataToCloud;
        }

        public boolean isAutoStartSampling() {
            return autoStartSampling;
        }

        public boolean isGrantLocationInfo() {
            return grantLocationInfo;
        }

        public boolean isGrantNetworkInfo() {
            return grantNetworkInfo;
        }

        public Builder putExtra(String key, Object value) {
            // A null key is still accepted, since extras is a HashMap.
            Objects.requireNonNull(value);
            extras.put(key, value);
            return this;
        }

        /**
         * Always reports false, and the matching setter below ignores its argument.
         */
        @Deprecated
        public boolean isEnableAnimalQRSAlgo() {
            return false;
        }

        @Deprecated
        public Builder setAnimalHrAlgo(boolean enableAnimalQrsAlgo) {
            return this;
        }

        /**
         * The field is assigned before putExtra, so a null appId sets the field and then throws,
         * leaving the extra at its old value.
         */
        public Builder setAppId(String appId) {
            this.appId = appId;
            putExtra(Key.appId, appId);
            return this;
        }

        /**
         * The null check comes first and the extra is stored before the field, so a null key
         * changes nothing.
         */
        public Builder setAppKey(String appKey) {
            Objects.requireNonNull(appKey);
            putExtra(Key.appKey, appKey);
            this.appKey = appKey;
            return this;
        }

        public Builder setApplication(Application application) {
            Objects.requireNonNull(application);
            this.application = application;
            return this;
        }

        public Builder setAutoStartSampling(boolean autoStartSampling) {
            this.autoStartSampling = autoStartSampling;
            return this;
        }

        /**
         * Copies the config's clock-sync flag into allowForceClockSyncOnceConnected; a later call
         * to that setter overrides the flag without touching clockSyncConfig.
         */
        @Deprecated
        public Builder setClockSyncConfig(ClockSyncConfig clockSyncConfig) {
            Objects.requireNonNull(clockSyncConfig);
            this.clockSyncConfig = clockSyncConfig;
            allowForceClockSyncOnceConnected(clockSyncConfig.isAllowClockSyncOnceConnected());
            return this;
        }

        public Builder setConnectResumeListener(BluetoothConnectListener listener) {
            Objects.requireNonNull(listener);
            this.listener = listener;
            return this;
        }

        public Builder setConnectResumeStrategy(ConnectResumeStrategy connectResumeStrategy) {
            Objects.requireNonNull(connectResumeStrategy);
            this.resumeStrategy = connectResumeStrategy;
            return this;
        }

        /**
         * Updates the logged extra and the field together, unlike the constructor, which may leave
         * them different.
         */
        public Builder setEnvironment(Environment environment) {
            Objects.requireNonNull(environment);
            putExtra(Key.environment, environment);
            this.environment = environment;
            return this;
        }

        /**
         * As with setAppId, a null id updates the field and then throws.
         */
        public Builder setId(String id) {
            this.id = id;
            putExtra(Key.id, id);
            return this;
        }

        /**
         * Replaces the config object given to the location module at init and mirrors its allow
         * flag into grantLocationInfo.
         */
        @Deprecated
        public Builder setLocationGrantConfig(LocationGrantConfig locationGrantConfig) {
            Objects.requireNonNull(locationGrantConfig);
            this.locationGrantConfig = locationGrantConfig;
            grantLocationInfo(locationGrantConfig.allow);
            return this;
        }

        /**
         * Replaces the config object handed to NetworkUtils at init and mirrors its allow flag
         * into grantNetworkInfo.
         */
        @Deprecated
        public Builder setNetworkGrantConfig(NetworkGrantConfig networkGrantConfig) {
            Objects.requireNonNull(networkGrantConfig);
            this.networkGrantConfig = networkGrantConfig;
            grantNetworkInfo(networkGrantConfig.allow);
            return this;
        }

        public Builder setProfileId(String profileId) {
            putExtra(Key.profileId, profileId);
            return this;
        }

        /**
         * Mirrors upload into allowUploadDataToCloud and save into allowSaveDataToDB; the RTS flag
         * is unaffected.
         */
        @Deprecated
        public Builder setUploadStrategy(UploaderStrategy uploadStrategy) {
            Objects.requireNonNull(uploadStrategy);
            this.uploadStrategy = uploadStrategy;
            allowUploadDataToCloud(uploadStrategy.upload);
            allowSaveDataToDB(uploadStrategy.save);
            return this;
        }

        /**
         * appKey and appId are stored under token-request names, so code reading extras must use
         * these constants, not the field names.
         */
        public interface Key {
            String appKey = "tokenRequestKey";
            String appId = "tokenRequestId";
            String id = "id";
            String subjectId = "subjectId";
            String profileId = "profileId";
            String environment = "environment";
            String projectId = "projectId";
            String baseUrl = "baseUrl";
        }
    }

    /**
     * The constructor picks only Test or Formal, so CUSTOM is reached only through setEnvironment.
     */
    public enum Environment {
        Formal,
        Test,
        CUSTOM
    }
}
