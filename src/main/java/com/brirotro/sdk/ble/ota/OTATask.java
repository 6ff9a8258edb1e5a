/*
 * Drives a firmware update of one BLE device through the Nordic DFU library and reports its life
 * cycle to an OTAPoster and, optionally, to EventBus as OTAEvent posts. startOTA runs onOTAStart,
 * which registers this object on EventBus and opens a serialized Runnable subject, then checks the
 * file and registers this object as a DFU progress listener before launching DfuService. The DFU
 * callbacks then end in exactly one of onOTAComplete, onOTACancel or onOTAError, each of which
 * unregisters from EventBus and releases the subject. Subclasses change the file check, the DFU
 * target address and name, and the steps run before startOTAService.
 */
package com.brirotro.sdk.ble.ota;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.ble.dfu.DfuService;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.BluetoothStateEvent;
import com.brirotro.sdk.common.ble.connect.event.OTAEvent;
import com.brirotro.sdk.common.ble.exception.BleCode;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.FileUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.LogCommon;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.io.IOException;



public class OTATask extends DfuProgressListenerAdapter implements Handler.Callback {

    /**
     * Message code that subclasses post to mHandler as a scan or access timeout; the base
     * handleMessage ignores it.
     */
    protected static final int MSG_SCAN_TIME_OUT = 4132;
    public static final String TAG = "OTATask";
    /**
     * Firmware source: the file and the uri are both handed to the DFU initiator in
     * startOTAService, and the file name is used by the file checks.
     */
    protected File file;
    protected OTAListener listener;
    protected boolean notify;
    protected Uri uri;
    protected OTAPoster poster;
    protected Context mContext;
    protected Device mDevice;
    protected Handler mHandler;
    /**
     * DFU target address and advertised name; they default to the device id and name but may
     * differ from them (see the subclass that adds one to the address).
     */
    protected String otaMac;
    protected String otaName;
    /**
     * When false, startOTA skips fileCheckSuccess entirely.
     */
    protected boolean checkFile = true;
    /**
     * Gates only the EventBus OTAEvent posts; the poster callbacks are always made.
     */
    protected boolean postEvent = true;
    protected CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Created in initSubject at start and completed and nulled in releaseSubject at every terminal
     * event.
     */
    protected Subject<Runnable> subject;

    /**
     * Handler callbacks are delivered on the main looper to handleMessage of this object, so
     * subclass timeouts run on the UI thread.
     */
    public OTATask(Context context, Device device) {
        this.mContext = context;
        this.mDevice = device;
        poster = new OTAPoster();
        poster.registerCallback(listener);
        mHandler = new Handler(Looper.getMainLooper(), this);
        otaMac = mDevice.getId();
        otaName = mDevice.getName();
    }

    /**
     * Copies the asset named fileName to <filesDir>/android_assets/<fileName> and returns that
     * path; an IOException is only printed, and the path is returned in both cases.
     */
    public static String copy(String fileName) {
        Context context = VitalClient.getInstance().getAppContext();
        String outPath = context.getFilesDir() + "/" + "android_assets" + "/" + fileName;
        try {
            FileUtils.copy(context.getAssets().open(fileName), outPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outPath;
    }

    /**
     * OTA发起时，扫描或连接都是直接使用OTAMac
     * 而一个设备的原始地址应该是OTA地址 - 1
     */
    public static String getFormalAddressFromOTA(String OTAFormatAddress) {
        if (TextUtils.isEmpty(OTAFormatAddress)) {
            return null;
        }
        // Parses the 12 hex digits as one number so the subtraction can borrow across bytes.
        String macString = OTAFormatAddress.replace(":", "");
        // Any non-hex character left after removing colons makes Long.valueOf throw
        // NumberFormatException.
        Long mac = Long.valueOf(macString, 16);
        // Borrows across bytes, e.g. "C0:11:22:33:44:00" becomes "C0:11:22:33:43:FF". The result
        // is padded to 12 hex digits, so leading zeros are kept (e.g. "0A:...").
        mac = mac - 1;
        String formalMac = String.format("%012x", mac);
        if (formalMac.length() < 12) {
            return null;
        }
        formalMac = formalMac.toUpperCase();
        // Re-inserts a colon after every two digits, giving the upper-case XX:XX:XX:XX:XX:XX form.
        return String.format("%s:%s:%s:%s:%s:%s",
                formalMac.substring(0, 2),
                formalMac.substring(2, 4),
                formalMac.substring(4, 6),
                formalMac.substring(6, 8),
                formalMac.substring(8, 10),
                formalMac.substring(10, 12));
    }

    public static String getOTAAddressFromFormal(String deviceAddress) {
        if (TextUtils.isEmpty(deviceAddress)) {
            return null;
        }
        String macString = deviceAddress.replace(":", "");
        Long mac = Long.valueOf(macString, 16);
        // Inverse of getFormalAddressFromOTA, e.g. "C0:11:22:33:44:FF" becomes
        // "C0:11:22:33:45:00". Leading zero digits in the result are kept here too.
        mac = mac + 1;
        String otaAddress = String.format("%012x", mac);
        if (otaAddress.length() < 12) {
            return null;
        }
        otaAddress = otaAddress.toUpperCase();
        return String.format("%s:%s:%s:%s:%s:%s",
                otaAddress.substring(0, 2),
                otaAddress.substring(2, 4),
                otaAddress.substring(4, 6),
                otaAddress.substring(6, 8),
                otaAddress.substring(8, 10),
                otaAddress.substring(10, 12));
    }

    /**
     * Connects through DeviceHub with up to 6 retries, a 10 second timeout and no auto-connect;
     * progress and errors go to the given listener.
     */
    protected void connectToDevice(BluetoothConnectListener l) {
        BleConnectOptions bleConnectOptions = new BleConnectOptions.Builder()
                .setConnectRetry(6)
                .setConnectTimeout(10000L)
                .setAutoConnect(false)
                .build();
        LogUtils.d(TAG, LogCommon.getPrefix(mDevice) + ", go to connect to device: " + mDevice.getName());
        DeviceHub.getInstance().internalConnect(mDevice, bleConnectOptions, l);
    }

    protected boolean fileCheckSuccess() {
        // 默认不是本平台的文件都是通过
        return true;
    }

    /**
     * Label used in every DFU log line; subclasses return a fixed string instead.
     */
    protected String getTaskTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Returning false lets the Handler fall through to its own empty handleMessage; subclasses
     * handle MSG_SCAN_TIME_OUT and then call this.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Runnables pushed to the subject run one after another on a single worker thread from
     * Schedulers.newThread, off the main thread.
     */
    protected void initSubject() {
        // toSerialized makes onNext safe to call from several threads at once.
        subject = PublishSubject.<Runnable>create().toSerialized();
        subject.observeOn(Schedulers.newThread())
                .subscribe(new Observer<Runnable>() {
                    @Override
                    public void onSubscribe(Disposable subscriptionHandle) {
                        // Kept so releaseSubject can dispose the subscription along with any other
                        // disposables.
                        disposables.add(subscriptionHandle);
                    }

                    @Override
                    public void onNext(Runnable runnable) {
                        runnable.run();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtils.e(throwable);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Delivered only between startMonitor and stopMonitor; Bluetooth turning or being off aborts
     * the update.
     */
    @Subscribe
    public void onBluetoothStateChange(BluetoothStateEvent event) {
        int state = event.state;
        if (state == BluetoothAdapter.STATE_OFF
                || state == BluetoothAdapter.STATE_TURNING_OFF) {
            // The DFU listener is unregistered first so no later DFU callback can report a second
            // terminal event.
            DfuServiceListenerHelper.unregisterProgressListener(VitalClient.getInstance().getAppContext(), this);
            onOTAError(BleCode.BLUETOOTH_NOT_ENABLED, "bluetooth not enable");
        }
    }

    @Override
    public void onDeviceConnected(String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(otaMac, otaName) + ", "+getTaskTag()+", onDeviceConnected");
    }

    @Override
    public void onDeviceConnecting(String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(otaMac, otaName) + ", "+getTaskTag()+", onDeviceConnecting");
    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(otaMac, otaName) + ", "+getTaskTag()+", onDeviceDisconnected");
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(otaMac, otaName) + ", "+getTaskTag()+", onDeviceDisconnecting");
    }

    /**
     * Each of the three terminal DFU callbacks unregisters this listener before forwarding, so the
     * poster sees one end event per run.
     */
    @Override
    public void onDfuAborted(String deviceAddress) {
        DfuServiceListenerHelper.unregisterProgressListener(mContext, this);
        LogUtils.w(TAG, LogCommon.getPrefix(otaMac, otaName) + ", "+getTaskTag()+", onDfuAborted");
        onOTACancel("dfu aborted");
    }

    @Override
    public void onDfuCompleted(String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(otaMac, otaName) + ", "+getTaskTag()+", onDfuCompleted");
        DfuServiceListenerHelper.unregisterProgressListener(mContext, this);
        onOTAComplete();
    }

    @Override
    public void onDfuProcessStarted(String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(otaMac, otaName) + ", "+getTaskTag()+", onDfuProcessStarted");
    }

    @Override
    public void onDfuProcessStarting(String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(otaMac, otaName) + ", "+getTaskTag()+", onDfuProcessStarting");
        // The poster's DFU-start notice is tied to the process starting, after onOTAStart has
        // already reported the overall start.
        poster.onDfuStart(mDevice);
    }

    @Override
    public void onEnablingDfuMode(String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(otaMac, otaName) + ", "+getTaskTag()+", onEnablingDfuMode");
    }

    /**
     * The DFU library's error code and message are passed to onOTAError unchanged.
     */
    @Override
    public void onError(String deviceAddress, int error, int errorType, String message) {
        DfuServiceListenerHelper.unregisterProgressListener(mContext, this);
        LogUtils.w(TAG, LogCommon.getPrefix(otaMac, otaName) + ", "+getTaskTag()+", onError: " + message);
        onOTAError(error, message);
    }

    @Override
    public void onFirmwareValidating(String deviceAddress) {
        LogUtils.w(TAG, LogCommon.getPrefix(otaMac, otaName) + ", "+getTaskTag()+", onFirmwareValidating");
    }

    /**
     * Cancel, complete and error share one teardown order: stop EventBus monitoring, release the
     * subject, notify the poster, then optionally post the event.
     */
    protected void onOTACancel(String message) {
        stopMonitor();
        releaseSubject();
        poster.onCancel(mDevice, message);
        if (postEvent) {
            LogUtils.d(TAG, LogCommon.getPrefix(mDevice) + ", OTA onCancel: " + message);
            EventBusHelper.getDefault().post(new OTAEvent(mDevice.getId(), "OTA_CANCEL"));
        }
    }

    protected void onOTAComplete() {
        stopMonitor();
        releaseSubject();
        poster.onComplete(mDevice);
        if (postEvent) {
            LogUtils.d(TAG, LogCommon.getPrefix(mDevice) + ", OTA onComplete");
            EventBusHelper.getDefault().post(new OTAEvent(mDevice.getId(), "OTA_COMPLETE"));
        }
    }

    protected void onOTAError(int errorCode, String errorMessage) {
        stopMonitor();
        releaseSubject();
        poster.onError(mDevice, errorCode, errorMessage);
        if (postEvent) {
            LogUtils.d(TAG, LogCommon.getPrefix(mDevice) + ", OTA onError: code = " + errorCode + ", msg = " + errorMessage);
            EventBusHelper.getDefault().post(new OTAEvent(mDevice.getId(), "OTA_ERROR"));
        }
    }

    /**
     * Mirror of the teardown: monitoring starts before the subject so EventBus events received
     * during start-up are already handled.
     */
    protected void onOTAStart() {
        startMonitor();
        initSubject();
        poster.onStart(mDevice);
        if (postEvent) {
            LogUtils.d(TAG, LogCommon.getPrefix(mDevice) + ", OTA onStart");
            EventBusHelper.getDefault().post(new OTAEvent(mDevice.getId(), "OTA_START"));
        }
    }

    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
        // Spreads each part's percent across the whole run, e.g. part 2 of 2 at 50 percent gives
        // (1 * 100 / 2) + 50 / 2 = 75; with one part it equals percent.
        int progress = (int) ((currentPart - 1) * 1.0 * 100 / partsTotal + percent * 1.0 / partsTotal);
        LogUtils.v(TAG, LogCommon.getPrefix(otaMac, otaName) + ", "+getTaskTag()+", percent = " + percent + ", speed = " + speed + ", avgSpeed = " + avgSpeed + ", currentPart = " + currentPart + ", partsTotal = " + partsTotal + ", progress = " + progress);
        poster.onProgressChanged(mDevice, progress);
    }

    /**
     * Completing the subject ends its worker; nulling it lets a later initSubject create a fresh
     * one.
     */
    protected void releaseSubject() {
        if (subject != null) {
            subject.onComplete();
            subject = null;
        }
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public OTATask setCheckFile(boolean checkFile) {
        this.checkFile = checkFile;
        return this;
    }

    public OTATask setFile(File file) {
        this.file = file;
        return this;
    }

    /**
     * Listeners are added to the poster rather than stored, so setting a listener after
     * construction still receives callbacks.
     */
    public OTATask setListener(OTAListener listener) {
        poster.registerCallback(listener);
        return this;
    }

    /**
     * Also chooses whether the DFU service runs in the foreground with a notification (see
     * startOTAService).
     */
    public OTATask setNotify(boolean isNotify) {
        this.notify = isNotify;
        return this;
    }

    public OTATask setOTAMac(String otaMac) {
        this.otaMac = otaMac;
        return this;
    }

    public OTATask setOTAName(String otaName) {
        this.otaName = otaName;
        return this;
    }

    /**
     * Setters return this so a task can be configured in one chained expression before startOTA.
     */
    public OTATask setPostEvent(boolean b) {
        this.postEvent = b;
        return this;
    }

    public OTATask setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    protected void startMonitor() {
        EventBusHelper.register(this);
    }

    /**
     * onOTAStart runs before the file check, so an unsupported file is reported as a start
     * followed by error 4039.
     */
    public void startOTA() {
        onOTAStart();
        if (checkFile) {
            boolean isSuccess = fileCheckSuccess();
            if (!isSuccess) {
                onOTAError(4039, "not supported file: " + file.getName());
                LogUtils.e(TAG, LogCommon.getPrefix(mDevice) + ", not supported file: " + file.getName());

                return;
            }
        }

        // The progress listener must be registered before the service starts, or its early
        // callbacks are missed.
        DfuServiceListenerHelper.registerProgressListener(VitalClient.getInstance().getAppContext(), this, mDevice.getId());
        startOTAService();
    }

    protected void startOTAService() {
        // Packet receipt notifications are turned on, every 12 packets, only below API 23; the
        // buttonless Secure DFU option lets the library switch the device into DFU mode without a
        // button press.
        DfuServiceInitiator starter = new DfuServiceInitiator(otaMac)
                .setNumberOfRetries(5)
                .setDeviceName(otaName)
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(Build.VERSION.SDK_INT < 23)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

        // Both sources are passed; either may be null.
        starter.setZip(uri, file == null ? null : file.getAbsolutePath());

        // With notify true the service runs in the foreground with a notification, otherwise
        // notifications are turned off.
        starter.setForeground(notify);
        starter.setDisableNotification(!notify);
        starter.start(VitalClient.getInstance().getAppContext(), DfuService.class);
    }

    /**
     * Called from every terminal handler so no EventBus event reaches a finished task.
     */
    protected void stopMonitor() {
        EventBusHelper.unregister(this);
    }
}
