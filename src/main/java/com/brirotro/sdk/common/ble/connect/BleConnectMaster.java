/*
 * Drives one Bluetooth LE GATT connection to the device given by its MAC address. It connects with
 * a timeout and a retry limit, and tears the link down either on request or when it drops. After a
 * connect it starts service discovery and passes characteristic notifications on to the event bus.
 * Real GATT callbacks and state changes made up by connect and postUserDisconnect both go through
 * onConnectionStateChange, which updates mConnectState and reports to the listeners held by
 * poster. Two timers on a main-looper handler guard the connect and disconnect phases.
 * closeAndReset, guarded by mLock, is the single place that closes the GATT, marks the state
 * DISCONNECTED and runs the final callback.
 */
package com.brirotro.sdk.common.ble.connect;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.base.eventbus.ScanEvent;
import com.brirotro.sdk.common.ble.BleDeviceManager;
import com.brirotro.sdk.common.ble.BleRuntimeChecker;
import com.brirotro.sdk.common.ble.HciStatus;
import com.brirotro.sdk.common.ble.UUIDUtils;
import com.brirotro.sdk.common.ble.connect.base.BaseGattIOOperation;
import com.brirotro.sdk.common.ble.connect.base.DiscoverServiceHelper;
import com.brirotro.sdk.common.ble.connect.base.IConnectOperation;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.event.BluetoothStateEvent;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.request.DiscoverService;
import com.brirotro.sdk.common.ble.exception.BleCode;
import com.brirotro.sdk.common.ble.model.BleGattProfile;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.IdentityLogger;
import com.brirotro.sdk.common.utils.log.LogHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.utils.GSON;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

// Normal flow
// - connect
// - processConnect
// - successfullyConnected
// - executeDiscoveryService

// Flow when user disconnect
// - disconnect
// - postUserDisconnect
// - onConnectionStateChange(mBluetoothGatt, HciStatus.SUCCESS.value, BluetoothProfile.STATE_DISCONNECTING)
// - mBluetoothGatt.disconnect() and startDisconnectTiming

public class BleConnectMaster extends BaseGattIOOperation implements IConnectOperation, IdentityLogger {
    public static final String TAG = "BleConnectMaster";

    protected static final int MSG_CONNECT_TIMEOUT = 0x20;
    protected static final int MSG_CONNECT_ON_CONNECTED = 0x21;
    protected static final int MSG_CONNECT_DISCOVER_SERVICE = 0x22;
    protected static final int MSG_CONNECT_ON_DISCONNECTED = 0x23;

    protected BleDeviceManager bleDeviceManager;
    /**
     * Set on every connect that gets past the checks; until then getConnectTimeoutInMillis falls
     * back to 30 s. tryReconnectWithError reads its retry limit and autoConnect flag.
     */
    protected BleConnectOptions mConnectOptions;
    /**
     * Holds one of the four BluetoothProfile states and is written only through setConnectStatus.
     * It is volatile so that writes from GATT callbacks and timers are seen by callers on other
     * threads.
     */
    protected volatile int mConnectState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Goes up by one at the start of each process() call, so during an attempt it holds that
     * attempt's 1-based number. connect, a successful connect and giving up all reset it to 0.
     */
    protected int retryCount = 0;

    /**
     * Replaced on every attempt in process() and set to null by closeWithoutStatusChange.
     */
    protected BluetoothGatt mBluetoothGatt;
    /**
     * Resolved from the MAC in the constructor and swapped by onScanEvent for a newer object with
     * the same address.
     */
    protected BluetoothDevice bluetoothDevice;
    protected String name;
    protected BleGattProfileManager mProfileManager;
    protected ConnectEventPoster poster;

    /**
     * Held by closeAndReset and forceCloseGatt. Java monitors are reentrant, so forceCloseGatt can
     * call closeAndReset while already holding the lock.
     */
    protected final Object mLock = new Object();

    /**
     * Set by postUserDisconnect and passed into onDisConnecting and onDisconnected. It is cleared
     * at the end of closeAndReset, but not when that method returns early.
     */
    private boolean userDisconnect = false;
    /**
     * True from connect() until the first successful connection. While it is true,
     * tryReconnectWithError gives up at the retry limit even when autoConnect is on.
     */
    private boolean isFirstConnect;
    /**
     * Prevents registering the receiver and the event-bus subscriber twice, and unregistering them
     * when they are not registered.
     */
    private volatile boolean startedMonitor = false;

    /**
     * A shared log buffer, cleared with setLength(0) before each notification log line.
     */
    StringBuffer builder = new StringBuffer();

    /**
     * ACL Connect broadcast receiver
     */
    protected BroadcastReceiver mAclConnectReceiver = new BroadcastReceiver() {
        // Looks only at intents for this device; the address check ignores case. Each ACL action
        // is only logged, and the connection state is driven by GATT callbacks alone.
        @Override
        public void onReceive(Context context, Intent intent) {
            //Retrieve the device passed with the intent
            BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (null != btDevice &&
                    btDevice.getAddress().equalsIgnoreCase(bluetoothDevice.getAddress())) {
                //Device connected
                if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                    logD("AccessoryController", "ACL Connected Device: " + btDevice.getName());
                }

                //Device disconnect request
                if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(intent.getAction())) {
                    logD("AccessoryController", "ACL Disconnect Request Device: " + btDevice.getName());
                }

                //Device disconnected
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                    logD("AccessoryController", "ACL Disconnected Device: " + btDevice.getName());
                }
            }
        }
    };


    /**
     * getRemoteDevice throws IllegalArgumentException when mac is not a valid Bluetooth address.
     * The name is read once here and refreshed in onScanEvent.
     */
    public BleConnectMaster(Context context, String mac) {
        super(context, mac);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothDevice = adapter.getRemoteDevice(mac);
        this.name = bluetoothDevice.getName();

        this.bleDeviceManager = BleDeviceManager.getInstance();
        this.poster = new ConnectEventPoster();

        // The listener receives discovery progress. onError goes into tryReconnectWithError; by
        // that point the state is usually CONNECTED, so it takes the close-and-report-error branch
        // instead of retrying.
        this.mProfileManager = new BleGattProfileManager(mac, new DiscoverService.DiscoverServiceListener() {
            @Override
            public void onStart() {
                // `this` here is the anonymous listener, not the master.
                DiscoverServiceHelper.start(this);
            }

            @Override
            public void onComplete() {
                poster.onServiceReady(mac);
            }

            @Override
            public void onError(final int code, final String msg) {
                tryReconnectWithError(code, msg);
            }
        });
        // Both timeout runnables run on the main thread through this handler.
        mTimerHandler = new Handler(Looper.getMainLooper());
        // Monitoring starts at construction, so the ACL receiver and the event-bus subscriptions
        // are live before any connect call.
        startMonitor();
    }

    /**
     * Marks the disconnect as requested by the user and pushes a made-up DISCONNECTING through the
     * normal callback path, so listeners get onDisConnecting(mac, true). Only after that, on the
     * main handler, does it ask the stack to disconnect and start the 5 s fallback.
     */
    private void postUserDisconnect() {
        userDisconnect = true;
        // Because newState is DISCONNECTING, this cancels a pending connect timeout but leaves the
        // disconnect timer alone.
        onConnectionStateChange(mBluetoothGatt,
                HciStatus.SUCCESS.value,
                BluetoothProfile.STATE_DISCONNECTING);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                }
                // If a DISCONNECTED callback arrives first, onConnectionStateChange cancels this
                // timer and successfullyDisconnected does the close. Otherwise
                // disconnectTimeoutRunnable forces it after 5 s.
                startDisconnectTiming();
            }
        });
    }

    private void startMonitor() {
        if (startedMonitor) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        mContext.registerReceiver(mAclConnectReceiver, filter);
        EventBusHelper.register(this);
        startedMonitor = true;
    }

    /**
     * Turns a BluetoothProfile state into a log label; for example, 5 gives "UNKNOWN (5)".
     */
    public static String stateToString(final int state) {
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                return "CONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "CONNECTING";
            case BluetoothProfile.STATE_DISCONNECTED:
                return "DISCONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "DISCONNECTING";
            default:
                return "UNKNOWN (" + state + ")";
        }
    }

    /**
     * Builds a PHY bit mask that always contains 1M. For example, a phone with 2M but no Coded PHY
     * gives PHY_LE_1M_MASK | PHY_LE_2M_MASK = 1 | 2 = 3.
     */
    private int getPreferPhy() {
        int phy = BluetoothDevice.PHY_LE_1M_MASK; // 1 Mbit symbol rate
        if (BluetoothUtils.isLe2MPhySupported(mContext)) {
            phy |= BluetoothDevice.PHY_LE_2M_MASK; // 2 Mbit symbol rate
        }
        if (BluetoothUtils.isLeCodedPhySupported(mContext)) {
            phy |= BluetoothDevice.PHY_LE_CODED_MASK; // Coded symbol rate
        }
        return phy;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the flag check keeps that call from being made twice.
     */
    private void stopMonitor() {
        if (!startedMonitor) return;
        mContext.unregisterReceiver(mAclConnectReceiver);
        EventBusHelper.unregister(this);
        startedMonitor = false;
    }

    /**
     * Makes the given listener the only one registered with poster. If the runtime check fails, it
     * reports the error and returns with the state unchanged. If both this object and the system
     * already report a connection, it reports onConnected and returns without reconnecting.
     */
    @Override
    public void connect(final BleConnectOptions options, final BleConnectListener listener) {
        poster.unregisterCallbackAll();
        poster.registerCallback(listener);
        int checkResult = checkBleRuntime();
        if (checkResult != 0) {
            poster.onError(mac, checkResult, "runtime checking not pass, code = " + checkResult);
            return;
        }

        // Registers again if an earlier disconnect called stopMonitor.
        startMonitor();
        if (mConnectState == BluetoothGatt.STATE_CONNECTED
            && BluetoothUtils.isDeviceConnected(mContext, mac)
        ) {
            poster.onConnected(mac);
            return;
        }
        this.mConnectOptions = options;
        poster.onStart(mac);
        isFirstConnect = true;
        retryCount = 0;
        // A made-up CONNECTING sets the state and notifies onConnecting. That state is what makes
        // later failures take the retry branch of tryReconnectWithError. The first attempt is
        // posted with no delay.
        onConnectionStateChange(mBluetoothGatt,
                HciStatus.SUCCESS.value,
                BluetoothProfile.STATE_CONNECTING);
        processConnect(0L);
    }

    @Override
    public void disconnect(BleConnectListener listener) {
        // onStart is sent before the checks, so a rejected request still gets onStart followed by
        // onError 3206. It is treated as already disconnected only when this object and
        // BleDeviceManager both say so.
        listener.onStart(mac);
        if (mConnectState == BluetoothProfile.STATE_DISCONNECTED
            && !BleDeviceManager.getInstance().isConnected(mac)) {
            listener.onError(mac, 3206, "device already disconnected");
            return;
        }

        if (mConnectState == BluetoothProfile.STATE_DISCONNECTING) {
            listener.onError(mac, 3206, "device is disconnecting");
            return;
        }

        // Added next to the listener that connect registered; it does not replace it.
        poster.registerCallback(listener);
        postUserDisconnect();
    }

    @Override
    public void disconnect() {
        if (mConnectState == BluetoothProfile.STATE_DISCONNECTED
            && !BleDeviceManager.getInstance().isConnected(mac)) {
            return;
        }

        if (mConnectState == BluetoothProfile.STATE_DISCONNECTING) {
            return;
        }

        postUserDisconnect();
    }

    @Override
    public void disconnectQuietly() {
        if (mConnectState == BluetoothProfile.STATE_DISCONNECTED
            && !BleDeviceManager.getInstance().isConnected(mac)) {
            return;
        }

        if (mConnectState == BluetoothProfile.STATE_DISCONNECTING) {
            return;
        }

        closeAndReset(null);
    }

    /**
     * connect treats a result of 0 as a pass and reports any other value as the error code.
     */
    public int checkBleRuntime() {
        return BleRuntimeChecker.checkBleRuntime(mContext);
    }

    private Handler mTimerHandler;

    Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // While the state is CONNECTING this can lead to another attempt; otherwise it closes
            // and reports error 3105.
            tryReconnectWithError(3105, "connect time out");
        }
    };

    /**
     * Cancels any pending timeout before posting, so at most one connect timeout is pending.
     */
    public void startConnectTiming(long delayMills) {
        stopConnectTiming();
        mTimerHandler.postDelayed(connectTimeoutRunnable, delayMills);
    }

    public void stopConnectTiming() {
        mTimerHandler.removeCallbacks(connectTimeoutRunnable);
    }

    private Runnable disconnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Fallback for when no DISCONNECTED callback arrives after a disconnect request; it
            // reports the same onDisconnected that a real callback would.
            closeAndReset(new Runnable() {
                @Override
                public void run() {
                    poster.onDisconnected(mac, userDisconnect);
                    stopMonitor();
                }
            });
        }
    };

    public void startDisconnectTiming() {
        stopDisconnectTiming();
        // 5 * 1000 = 5000 ms.
        mTimerHandler.postDelayed(disconnectTimeoutRunnable, 5 * 1000);
    }

    public void stopDisconnectTiming() {
        mTimerHandler.removeCallbacks(disconnectTimeoutRunnable);
    }

    public void forceCloseGatt() {
        synchronized (mLock) {
            closeAndReset(null);
        }
    }

    protected void closeAndReset(final Runnable finallyBlock) {
        synchronized (mLock) {
            // When both our state and the system say disconnected, this returns before
            // finallyBlock runs. Callers relying on the block for onDisconnected, onError or
            // cleanup get nothing in that case.
            if (mConnectState == BluetoothProfile.STATE_DISCONNECTED
                && BluetoothUtils.isDeviceDisconnected(mContext, mac)) {
                return;
            }

            // Queued GATT requests are dropped before the GATT is closed, so none of them run
            // against a closed client.
            dispatcher.clearAllRequest();
            currentRequest = null;

            closeWithoutStatusChange();
            // The state is DISCONNECTED before finallyBlock runs, so listeners called from the
            // block see the final state.
            setConnectStatus(BluetoothProfile.STATE_DISCONNECTED);

            if (finallyBlock != null) {
                finallyBlock.run();
            }
            // Cleared after the block, so the block reports the userDisconnect value of the
            // disconnect that just ended.
            userDisconnect = false;
        }
    }

    /**
     * Closes the GATT client but leaves mConnectState as it is. The retry branch depends on this
     * to stay in CONNECTING between attempts. Exceptions are swallowed so that teardown and
     * retries carry on.
     */
    protected void closeWithoutStatusChange() {
        try {
            if (mBluetoothGatt != null) {
                // Clears the GATT service cache before closing, so the next connect discovers
                // services again.
                BluetoothUtils.refreshGattCache(mBluetoothGatt);
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        } catch (Exception ignore) {}
    }

    @Override
    public boolean isConnecting() {
        return mConnectState == BluetoothProfile.STATE_CONNECTING;
    }

    @Override
    public boolean isDisconnecting() {
        return mConnectState == BluetoothProfile.STATE_DISCONNECTING;
    }

    @Override
    public boolean isConnected() {
        return mConnectState == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Asks the system about any address, not only this device's.
     */
    public boolean isDeviceConnected(String mac) {
        return BluetoothUtils.isDeviceConnected(mContext, mac);
    }

    public BleGattProfile getBleGattProfile() {
        return mProfileManager.getBleGattProfile();
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public BluetoothGattCharacteristic getCharacter(UUID service, UUID character) {
        return mProfileManager.getCharacter(service, character);
    }

    public int getConnectStatus() {
        return mConnectState;
    }

    protected long getConnectTimeoutInMillis() {
        // Falls back to 30 s when connect has not stored any options.
        return mConnectOptions != null ? mConnectOptions.getConnectTimeout() : 30 * 1000;
    }

    public Map<UUID, Map<UUID, BluetoothGattCharacteristic>> getDeviceProfile() {
        return mProfileManager.getDeviceProfile();
    }

    /**
     * proxy for {@link BluetoothGattCallback}
     *
     * @param gatt
     * @param newState
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
        // Both real GATT callbacks and made-up transitions arrive here. A status other than
        // success is handled by connectionStateChangeUnsuccessful before the switch runs.
        LogUtils.i(TAG, "onConnectionStateChange for %s(master = %s): status = %d(%s), newState = %s"
                , mac, "" + System.identityHashCode(this)
                , status, HciStatus.fromValue(status).toString()
                , newState + " (" + stateToString(newState) + ")"
        );
        // Any state other than CONNECTING ends the connect phase. For example, CONNECTED or
        // DISCONNECTED cancels the pending timeout.
        if (newState != BluetoothProfile.STATE_CONNECTING) {
            // connecting timeout / error when connecting
            stopConnectTiming();
        }

        if (newState != BluetoothProfile.STATE_DISCONNECTING) {
            // disconnecting timeout / error when disconnecting
            stopDisconnectTiming();
        }
        // Captured before any update, so the failure handler knows which state the failure
        // happened in.
        final int currState = this.mConnectState;

        HciStatus hciStatus = HciStatus.fromValue(status);
        if (hciStatus != HciStatus.SUCCESS) {
            connectionStateChangeUnsuccessful(hciStatus, currState, newState);
            return;
        }

        switch (newState) {
            case BluetoothProfile.STATE_DISCONNECTING: {
                LogUtils.i(TAG, "peripheral " + bluetoothDevice.getAddress() + " is disconnecting");
                setConnectStatus(BluetoothProfile.STATE_DISCONNECTING);
                // Posted after the state change, together with the userDisconnect flag.
                poster.onDisConnecting(bluetoothDevice.getAddress(), userDisconnect);
            } break;
            case BluetoothProfile.STATE_DISCONNECTED: {
                successfullyDisconnected(hciStatus, currState, newState);
            } break;
            case BluetoothProfile.STATE_CONNECTING: {
                LogUtils.i(TAG, "peripheral " + bluetoothDevice.getAddress() + " is connecting");
                setConnectStatus(BluetoothProfile.STATE_CONNECTING);
                poster.onConnecting(bluetoothDevice.getAddress());
            } break;
            case BluetoothProfile.STATE_CONNECTED: {
                successfullyConnected();
            } break;
            default: {
                LogUtils.e(TAG, "unknown state received");
            }
            break;
        }
    }

    public void successfullyConnected() {
        // 1.修改状态
        setConnectStatus(BluetoothProfile.STATE_CONNECTED);
        // Listeners hear about the connection before service discovery; service readiness is
        // reported separately by the discovery listener.
        poster.onConnected(mac);
        retryCount = 0;
        // From now on, an autoConnect configuration is no longer bound by the retry limit while
        // connecting.
        isFirstConnect = false;

        // 2.判断是否bond
        boolean autoDiscoverService = bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED ? true : false;

        // bonded devices wait longer before service discovery
        int delay = autoDiscoverService ? 1600 : 300;
        // Worked example: a bonded device waits 1600 ms before discovery and an unbonded one waits
        // 300 ms. The delay runs on the main handler.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeDiscoveryService();
            }
        }, delay);
    }

    /**
     * Queues a loggable discovery request on the dispatcher. The request receives mProfileManager,
     * which holds the discovery listener built in the constructor, together with the current
     * connect options.
     */
    protected void executeDiscoveryService() {
        IORequestOptions ioRequestOptions = new IORequestOptions.Builder()
                .setLoggable(true)
                .build();
        DiscoverService discoverService = new DiscoverService(mac, ioRequestOptions, mProfileManager);
        discoverService.setOptions(mConnectOptions);
        dispatcher.execute(discoverService);
    }

    /**
     * stopMonitor runs only if closeAndReset actually closes, because the block is skipped when
     * the state and the system both already report disconnected.
     */
    public void successfullyDisconnected(final HciStatus status, final int connectionState, final int newState) {

        closeAndReset(new Runnable() {
            @Override
            public void run() {
                poster.onDisconnected(mac, userDisconnect);
                stopMonitor();
            }
        });
    }

    /**
     * A failure during CONNECTING goes to the retry logic and returns without closing here. Every
     * other failed transition is logged and then closed with onDisconnected, where userDisconnect
     * is false unless the user had asked for the disconnect.
     */
    public void connectionStateChangeUnsuccessful(final HciStatus status, final int connectionState, final int newState) {
        if (connectionState == BluetoothProfile.STATE_CONNECTING) {
            // connection failed
            LogUtils.i(TAG, "connection failed with status '%s'(%d)", status, status.value);
            // Error 3106 is reported only if the retry limit is reached or the state has left
            // CONNECTING.
            tryReconnectWithError(3106, "connection failed with status '" + status + "' (" + status.value + ")");
            return;
        } else if (connectionState == BluetoothProfile.STATE_CONNECTED && newState == BluetoothProfile.STATE_DISCONNECTED) {
            // peripheral disconnected
            LogUtils.i(TAG, "peripheral '%s' disconnected with status '%s' (%d)",
                    bluetoothDevice.getName(), status, status.value
            );
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            LogUtils.i(TAG, "peripheral '%s' disconnected with status '%s' (%d)",
                    bluetoothDevice.getName(), status, status.value
            );
        } else {
            LogUtils.i(TAG, "unexpected connection state change for '%s' status '%s' (%d)",
                    bluetoothDevice.getName(), status, status.value
            );
        }

        closeAndReset(new Runnable() {
            @Override
            public void run() {
                poster.onDisconnected(mac, userDisconnect);
                stopMonitor();
            }
        });
    }

    /**
     * 连接失败，进行重连操作
     *
     * @param errorCode
     * @param errorMsg
     */
    protected void tryReconnectWithError(final int errorCode, final String errorMsg) {
        // 判断是否需要延迟操作
        if (mConnectState == BluetoothProfile.STATE_CONNECTING) {
            // a retry count of -1 means retry forever
            if (retryCount >= mConnectOptions.getConnectRetry()
                    && mConnectOptions.getConnectRetry() != -1
                    && (!mConnectOptions.isAutoConnect() || isFirstConnect)) {
                // Worked example with connectRetry = 3: the attempts run with retryCount 1, 2 and
                // 3. After the third failure, 3 >= 3 gives up. connectRetry = 0 gives up after the
                // first attempt, and -1 never gives up.
                closeAndReset(new Runnable() {
                    @Override
                    public void run() {
                        retryCount = 0;
                        // Reports the original error code, but the message states the retry limit
                        // instead of the original message.
                        poster.onError(mac, errorCode, "over retry count: " + mConnectOptions.getConnectRetry());
                    }
                });
            } else {
                // Reports the limit, the count of attempts so far and the timeout before the next
                // attempt.
                poster.onRetryConnect(mac, mConnectOptions.getConnectRetry(), retryCount, mConnectOptions.getConnectTimeout());
                // The state stays CONNECTING, so a failure of the next attempt comes back into
                // this branch.
                closeWithoutStatusChange();
                processConnect(200L);
            }
        } else {
            // Outside CONNECTING, for example a discovery error after connecting, there is no
            // retry: it closes and reports the original code and message.
            closeAndReset(new Runnable() {
                @Override
                public void run() {
                    poster.onError(mac, errorCode, errorMsg);
                }
            });
        }
    }


    /**
     * Every attempt starts on mMainHandler; retries pass 200 ms and the first attempt passes 0.
     */
    protected void processConnect(long delay) {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                process();
            }
        }, delay);
    }

    /**
     * Steps in order: count the attempt, start its timeout, check the runtime, close the old
     * client, open a new one with autoConnect false and this object as the callback, then hand it
     * to the profile manager.
     */
    protected void process() {
        retryCount++;
        // Started before the runtime check. Each later attempt restarts it, because
        // startConnectTiming cancels the previous timer first.
        startConnectTiming(getConnectTimeoutInMillis());

        LogUtils.i(true, String.format(Locale.US, "connect for %s", mac));

        int checkResult = checkBleRuntime();
        if (checkResult != BleRuntimeChecker.CHECK_RESULT_OK) {
            BluetoothLog.e(String.format(
                    Locale.US,
                    "connect on error, ble runtime check failed for %s, code = %s",
                    mac, checkResult));
            tryReconnectWithError(3106, "ble runtime check failed");
            return;
        }

        // Ensures only one GATT client is open per attempt.
        closeWithoutStatusChange();
        // API 26 and above pass a preferred PHY; above 26 a main-looper handler is also passed, so
        // callbacks arrive on the main thread. API 23 to 25 force the LE transport, and older
        // versions use the basic overload.
        if (Build.VERSION.SDK_INT >= 26) {
            int preferPhy = getPreferPhy();
            if (Build.VERSION.SDK_INT == 26) {
                mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE, preferPhy);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE, preferPhy, handler);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE);
            } else {
                mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, this);
            }
        }

        // A null client is treated like any other failed attempt: retried while CONNECTING,
        // otherwise reported as 3101.
        if (mBluetoothGatt == null) {
            BluetoothLog.e(String.format(Locale.US, "connect failed: connectGatt return null!"));
            tryReconnectWithError(3101, "can not open Gatt");
        } else {
            // The profile manager always works on the client of the latest attempt.
            mProfileManager.setBluetoothGatt(mBluetoothGatt);
        }
    }

    /**
     * The only writer of mConnectState. It notifies no listeners; the callers post events
     * themselves.
     */
    protected void setConnectStatus(int status) {
        BluetoothLog.i(String.format("setConnectStatus status = " + status));
        this.mConnectState = status;
    }

    @TargetApi(26)
    protected void onConnectionUpdated(int interval, int latency, int timeout) {
        LogUtils.w(true, "BleConnectMaster(" + System.identityHashCode(this) + " onConnectionUpdated, mac = " + this.mac +
                "), interval = " + interval + ", latency = " + latency + ", timeout = " + timeout);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // Copied at once, so a later notification that updates the characteristic cannot change
        // the bytes handed on.
        final byte[] data = Arrays.copyOf(value, value.length);

        // Logging and posting run later, inside a Runnable passed to subject, not on the GATT
        // callback thread.
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                // The builder is shared across notifications, so it is emptied before each log
                // line.
                builder.setLength(0);
                LogUtils.d(true, TAG, builder.append(bluetoothDevice.getAddress())
                        .append(", name = ").append(name)
                        .append(", service=")
                        .append("0x").append(UUIDUtils.to32BitsString(characteristic.getService().getUuid()))
                        .append(", character=")
                        .append("0x").append(UUIDUtils.to32BitsString(characteristic.getUuid()))
                        .append(", data▌: ").append(ByteUtils.getRawData(data)).toString()
                );

                // Empty payloads are logged but not posted as a CharacteristicChangedEvent.
                if (data != null && data.length > 0) {
                    CharacteristicChangedEvent event = new CharacteristicChangedEvent();
                    event.characteristic = characteristic;
                    event.device = bluetoothDevice;
                    event.data = data;
                    EventBusHelper.getDefault().post(event);
                }
            }
        });
    }

    /**
     * Only the adapter turning off is handled: it closes and reports BLUETOOTH_NOT_ENABLED.
     * Nothing is reported if the device was already fully disconnected.
     */
    @Subscribe
    public void onBluetoothStateEvent(BluetoothStateEvent event) {
        if (event.state == BluetoothAdapter.STATE_OFF) {
            LogUtils.i(TAG, "onBluetoothStateChange for event = " + GSON.toJson(event));
            closeAndReset(new Runnable() {
                @Override
                public void run() {
                    poster.onError(mac, BleCode.BLUETOOTH_NOT_ENABLED, "bluetooth not enable");
                }
            });
        }
    }

    /**
     * Refreshes the device object and its cached name when a scan result for the same address
     * arrives. This address check is case-sensitive, unlike the one in the ACL receiver.
     */
    @Subscribe
    public void onScanEvent(final ScanEvent event) {
        if (!"ON_SCAN_RESULT".equals(event.event)) return;
        if (!event.device.getDevice().getAddress().equals(bluetoothDevice.getAddress())) return;
        bluetoothDevice = event.device.getDevice();
        name = bluetoothDevice.getName();
    }

    /**
     * Timers and monitoring stop first, so no timeout or event fires during teardown. The link is
     * then closed and reported as a user disconnect, and only after that are the profile, options,
     * poster and device references cleared.
     */
    @Override
    public void onDestroy() {
        stopConnectTiming();
        stopDisconnectTiming();
        stopMonitor();
        closeAndReset(new Runnable() {
            @Override
            public void run() {
                // Only the disconnect report is skipped when closeAndReset returns early
                // because the device is already disconnected.
                poster.onDisconnected(mac, true);
            }
        });
        super.onDestroy();
        mProfileManager.clear();
        mConnectOptions = null;
        poster = null;
        retryCount = 0;
        bluetoothDevice = null;
        mBluetoothGatt = null;
    }

    private static final String KEY_IS_FORCE = "KEY_IS_FORCE";

    /**
     * Each IdentityLogger overload below passes its arguments unchanged to the LogHelper method of
     * the same level, with this instance added as the first argument.
     */
    @Override
    public void logD(String message) {
        LogHelper.debug(this, message);
    }

    @Override
    public void logE(String message) {
        LogHelper.error(this, message);
    }

    @Override
    public void logI(String message) {
        LogHelper.info(this, message);
    }

    @Override
    public void logV(String message) {
        LogHelper.verbose(this, message);
    }

    @Override
    public void logW(String message) {
        LogHelper.warn(this, message);
    }

    /**
     * The overloads with a tag pass it through with the message.
     */
    @Override
    public void logD(String tag, String message) {
        LogHelper.debug(this, tag, message);
    }

    @Override
    public void logE(String tag, String message) {
        LogHelper.error(this, tag, message);
    }

    @Override
    public void logI(String tag, String message) {
        LogHelper.info(this, tag, message);
    }

    @Override
    public void logV(String tag, String message) {
        LogHelper.verbose(this, tag, message);
    }

    @Override
    public void logW(String tag, String message) {
        LogHelper.warn(this, tag, message);
    }

    /**
     * isHexadecimal goes to LogHelper as given.
     */
    @Override
    public void logD(String tag, String message, boolean isHexadecimal) {
        LogHelper.debug(this, tag, message, isHexadecimal);
    }

    @Override
    public void logE(String tag, String message, boolean isHexadecimal) {
        LogHelper.error(this, tag, message, isHexadecimal);
    }

    @Override
    public void logI(String tag, String message, boolean isHexadecimal) {
        LogHelper.info(this, tag, message, isHexadecimal);
    }

    @Override
    public void logV(String tag, String message, boolean isHexadecimal) {
        LogHelper.verbose(this, tag, message, isHexadecimal);
    }

    @Override
    public void logW(String tag, String message, boolean isHexadecimal) {
        LogHelper.warn(this, tag, message, isHexadecimal);
    }

    /**
     * hasTag and info follow the tag and message in the same order as the LogHelper call.
     */
    @Override
    public void logD(String tag, String message, boolean hasTag, boolean info) {
        LogHelper.debug(this, tag, message, hasTag, info);
    }

    @Override
    public void logE(String tag, String message, boolean hasTag, boolean info) {
        LogHelper.error(this, tag, message, hasTag, info);
    }

    @Override
    public void logI(String tag, String message, boolean hasTag, boolean info) {
        LogHelper.info(this, tag, message, hasTag, info);
    }

    @Override
    public void logV(String tag, String message, boolean hasTag, boolean info) {
        LogHelper.verbose(this, tag, message, hasTag, info);
    }

    @Override
    public void logW(String tag, String message, boolean hasTag, boolean info) {
        LogHelper.warn(this, tag, message, hasTag, info);
    }

    /**
     * The overloads from here on take no tag: only the message and the flags are passed.
     */
    @Override
    public void logD(final String message, final boolean hasTag) {
        LogHelper.debug(this, message, hasTag);
    }

    @Override
    public void logE(final String message, final boolean hasTag) {
        LogHelper.error(this, message, hasTag);
    }

    @Override
    public void logI(final String message, final boolean hasTag) {
        LogHelper.info(this, message, hasTag);
    }

    @Override
    public void logV(final String message, final boolean hasTag) {
        LogHelper.verbose(this, message, hasTag);
    }

    @Override
    public void logW(final String message, final boolean hasTag) {
        LogHelper.warn(this, message, hasTag);
    }

    /**
     * Same as the overloads without a tag above, with the info flag also passed through.
     */
    @Override
    public void logD(final String message, final boolean hasTag, final boolean info) {
        LogHelper.debug(this, message, hasTag, info);
    }

    @Override
    public void logE(final String message, final boolean hasTag, final boolean info) {
        LogHelper.error(this, message, hasTag, info);
    }

    @Override
    public void logI(final String message, final boolean hasTag, final boolean info) {
        LogHelper.info(this, message, hasTag, info);
    }

    @Override
    public void logV(final String message, final boolean hasTag, final boolean info) {
        LogHelper.verbose(this, message, hasTag, info);
    }

    @Override
    public void logW(final String message, final boolean hasTag, final boolean info) {
        LogHelper.warn(this, message, hasTag, info);
    }
}
