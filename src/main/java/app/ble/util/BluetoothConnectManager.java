/*
 * Connects BLE devices one at a time. Connect requests enter a queue whose head is the device
 * currently being connected. Each connect goes through BleManager2, passing this object, which is
 * both the BluetoothGattCallback and the GattConnectCallback. onGattCreated caches the gatt and
 * arms a connection timeout; onConnectionStateChange starts service discovery (optionally after a
 * delay) or tears the link down; onServicesDiscovered hands the result to the device's worker. The
 * queue moves on through sendNextConnect, called when a gatt fails to be created, when it closes,
 * or when discovery succeeds, and it acts only for the current device's address. Per-device state
 * sits in three address-keyed maps (gatt objects, workers, pending timeout tasks), and delayed
 * connect and timeout tasks run on one worker thread's handler.
 */
package app.ble.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import app.ble.core.GattClientManager;
import ble.BleManager2;
import ble.BluetoothCallbackHub;
import ble.GattConnectCallback;
import logging.BluetoothLogger;
import logging.EventReporter;
import logging.LogLevel;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * 蓝牙连接(创建GATT)管理
 */
@SuppressLint("DefaultLocale")
public class BluetoothConnectManager extends BluetoothGattCallback implements GattConnectCallback {

    /**
     * 当前连接设备
     */
    BleDevice currentDevice;
    /**
     * 等待连接队列
     */
    private Queue<BleDevice> connectingQueue = new ConcurrentLinkedQueue<BleDevice>();

    /**
     * 当前连接操作线程
     */
    private HandlerThread workerThread;

    /**
     * gatt 参数, 结构为 key=mac address; value=gatt
     */
    private Map<String, BluetoothGatt> gattMap;

    /**
     * 连接设备, 结构为 key=mac address; value=device
     */
    private Map<String, BleDevice> deviceWorkers;

    /**
     * 连接超时项
     */
    private Map<String, Runnable> timeoutTasks;

    private static BluetoothConnectManager instance;

    /**
     * 连接操作的handler
     */
    private Handler handler;

    private static final String threadName =
            new StringBuilder("m").append("").toString();

    /**
     * Runs once, from getInstance. It starts a background-priority HandlerThread whose looper
     * backs handler, so the stop-scan task, the delayed connect and both kinds of timeout task all
     * run on that single thread.
     */
    private BluetoothConnectManager() {
        workerThread = new HandlerThread(threadName,
                Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        handler = new Handler(workerThread.getLooper());
        // gattMap keys are produced by BleUtils.toUpperOrNull(mac) in putGatt, while deviceWorkers
        // and timeoutTasks use the address upper-cased with colons removed, e.g. aa:bb:cc:dd:ee:ff
        // becomes AABBCCDDEEFF.
        gattMap = new ConcurrentSkipListMap<String, BluetoothGatt>();
        deviceWorkers = new ConcurrentSkipListMap<String, BleDevice>();
        timeoutTasks = new ConcurrentSkipListMap<String, Runnable>();
        // The listener holds this instance, so every adapter state it receives reaches
        // onBluetoothStateChanged.
        BluetoothCallbackHub.addStateChangeListener(new BluetoothStateListener2(this));
    }

    /**
     * 初始化connect manager
     */
    public static synchronized BluetoothConnectManager getInstance() {
        // Lazy singleton; the method is synchronized, so concurrent first calls still build a
        // single manager and a single worker thread.
        if (instance == null) {
            instance = new BluetoothConnectManager();
            return instance;
        }
        return instance;
    }

    /**
     * Only STATE_OFF is acted on. With no workers, just the GattClientManager clients are cleared.
     * Otherwise each worker not already Disconnected is torn down through disconnectDevice before
     * the worker map and the clients are cleared. An exception is printed and swallowed, so a
     * failure partway skips the remaining workers and both clears.
     */
    final void onBluetoothStateChanged(int state) {
        //蓝牙关闭
        if (state == BluetoothAdapter.STATE_OFF) {
            try {
                if (deviceWorkers == null || deviceWorkers.isEmpty()) {
                    GattClientManager.getInstance().clearClients();
                    return;
                }
                Set<String> keys = deviceWorkers.keySet();
                for (String address : keys) {
                    BleDevice device = deviceWorkers.get(address);
                    // A key seen in the concurrent map may already have lost its worker by the
                    // time it is read, hence the null skip.
                    if (device == null) {
                        continue;
                    }
                    logMessage(null, LogLevel.Warning_Message,
                            "#onBluetoothStateChanged=" + state
                                    + "; device=" + address
                                    + "[" + device.getConnectState() + "]", 1);
                    if (device.getConnectState() != ConnectState.Disconnected) {
                        disconnectDevice(device.getAddress(), device.getGatt(), device);
                    }
                }
                // After this, getDeviceWorker finds nothing, so later GATT callbacks for these
                // devices are only logged.
                deviceWorkers.clear();
                //断开gatt连接
                GattClientManager.getInstance().clearClients();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 断开与服务端的连接
     */
    private void disconnectDevice(String deviceAddress, BluetoothGatt gatt,
                                  BleDevice device) {
        // Reports the drop as Abnormal_Disconnect. It clears the discovering flag so
        // discoverServices will run again after a reconnect, cancels the pending timeout, and
        // removes and closes the cached gatt. Only then is the worker told it is Disconnected.
        EventReporter.getInstance().report(deviceAddress, LogLevel.Abnormal_Disconnect, true, null, null);
        device.setDiscoveringServices(false);
        //移除连接超时
        removeTimeoutTask(gatt);
        //关闭gatt
        closeGatt(deviceAddress, gatt, false);
        device.onConnectStateChanged(deviceAddress, gatt, ConnectState.Disconnected);
    }

    /**
     * 调过连接线程,发起连接
     */
    final boolean sendConnectRequest(BleDevice device) {
        // Returns false for a null or connect-disabled device, and also when there is no current
        // device or the queue is empty. A request is therefore only sent once addConnectRequest or
        // sendNextConnect has made a device current.
        if (device == null) {
            return false;
        }
        if (device.isConnectDisabled()) {
            return false;
        }
        if (currentDevice == null) {
            return false;
        }
        if (connectingQueue == null || connectingQueue.size() == 0) {
            return false;
        }
        String mac = device.getAddress();
        // Scanning is stopped asynchronously on the worker thread before the connect is started;
        // see ConnectDelayTask.
        handler.post(new ConnectDelayTask(this));
        BluetoothGatt gatt = getGatt(mac);
        //加入设备操作列表
        if (gatt == null) {
            // The worker is registered before connecting, because onGattCreated, the timeout
            // lengths and every GATT callback find the device through deviceWorkers. The connect
            // is issued for currentDevice; every shown caller passes currentDevice as device, so
            // both name the same device.
            putDeviceWorker(mac, device);
            //连接设备
            BleManager2.getInstance().connect(currentDevice, this);
            return true;
        }
        //释放原有的gatt连接
        logMessage(mac, LogLevel.Warning_Message, "released gatt obj="
                + BleUtils.describeGatt(gatt) + " {" + mac + "}", 1);
        //断开gatt连接
        BleManager2.getInstance().closeGatt(gatt, mac, this);
        // A gatt was still cached for this address. It is closed with this manager as callback and
        // the device is told; true is returned without starting a new connect here.
        device.onStaleGattReleased();
        return true;
    }

    /**
     * 连接下一个设备
     */
    public boolean sendNextConnect(String mac) {
        // Returns false unless mac matches the current device's address, ignoring case. Calls for
        // any other address are logged and ignored, so a callback from a device that is not
        // current cannot skip the device in progress.
        if (handler == null) {
            return false;
        }
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        if (currentDevice == null) {
            return false;
        }
        if (TextUtils.isEmpty(currentDevice.getAddress())) {
            return false;
        }
        if (!mac.equalsIgnoreCase(currentDevice.getAddress())) {
            logDebug("request connect next device from [" + mac
                    + "]; current connecting device["
                    + currentDevice.getAddress() + "]", 1);
            return false;
        }
        // pollNextDevice removes the finished device and makes the new queue head current.
        currentDevice = pollNextDevice();
        if (currentDevice == null) {
            return false;
        }
        //检测发起连接时间间隔
        if (getConnectInterval() == 0) {
            logMessage(currentDevice.getAddress(), LogLevel.Operating_Msg,
                    "#sendConnectRequest=" + currentDevice.getAddress()
                            + "; interval=" + getConnectInterval(), 3);
            sendConnectRequest(currentDevice);
        } else {
            handler.postDelayed(new ConnectRetryTask(this),
                    getConnectInterval() > 0 ? getConnectInterval() : 5000);
        }
        return true;
    }

    /**
     * 从待连接队列中获取设备
     */
    private synchronized BleDevice pollNextDevice() {
        // Synchronized together with addConnectRequest, so enqueuing and advancing never
        // interleave. The next device is peeked, not removed: the device being connected stays at
        // the queue front until the next call removes it. addConnectRequest's empty check and its
        // duplicate check rely on this.
        if (connectingQueue == null || connectingQueue.isEmpty()) {
            currentDevice = null;
            logDebug("no next connect bluetooth device,is empty...", 1);
            return null;
        }
        //移除当前的device
        connectingQueue.remove(currentDevice);
        //读取下一个设备，不移除
        BleDevice nextDevice = connectingQueue.peek();
        // Example: with queue [A, B] and A current, A is removed and B is peeked, so B becomes
        // current while staying queued.
        currentDevice = nextDevice;
        if (currentDevice != null) {
            logMessage(null, LogLevel.Warning_Message,
                    "next connect device is["
                            + currentDevice.getAddress() + "]", 3);
            return currentDevice;
        }
        currentDevice = null;
        logDebug("no next bluetooth device to connect,is null... ", 1);
        return null;
    }

    /**
     * 关闭Gatt对象
     */
    public void closeGatt(String mac, BluetoothGatt gatt, boolean release) {
        //检测缓存中是否存在gatt断开
        if (getGatt(mac) == null) {
            // Nothing is cached for mac, so nothing is closed, even when a gatt was passed in.
            return;
        }
        if (gatt == null) {
            gatt = getGatt(mac);
        }
        // The cache entry is removed before BleManager2 is asked to close, with this manager as
        // the GattConnectCallback.
        removeGatt(mac);
        BleManager2.getInstance().closeGatt(gatt, mac, this);
    }

    /**
     * 检测连接时间间隔
     */
    final int getConnectInterval() {
        // Returns -1 with no current device or no connect config, 5000 for any negative configured
        // interval, and the configured value otherwise, where 0 means connect without delay.
        if (currentDevice == null) {
            return -1;
        }
        if (currentDevice.getConnectConfig() == null) {
            return -1;
        }
        int interval = currentDevice.getConnectConfig().getConnectInterval();
        if (interval < 0) {
            return 5000;
        }
        return interval;
    }

    /**
     * 添加到等到连接的列表中
     */
    public synchronized boolean addConnectRequest(String mac,
                                                  BleDevice device) {
        // Rejects an empty mac or a null device and logs the rejection.
        if (TextUtils.isEmpty(mac) || device == null) {
            logMessage(mac, LogLevel.Warning_Message,
                    "failed to send device connect request,it was null:"
                            + mac, 1);
            return false;
        }
        // Attached before the queue checks, so it is set even when the request is later queued or
        // refused as a duplicate.
        device.setConnectManager(this);
        // An empty queue means nothing is in progress. The device becomes current, is queued as
        // the head and is connected at once, and the result of sendConnectRequest is returned.
        if (connectingQueue.isEmpty() || connectingQueue.size() == 0) {
            logDebug("connecting device now >> "
                    + mac, 1);
            currentDevice = device;
            connectingQueue.add(device);
            return sendConnectRequest(currentDevice);
        }
        BleDevice mDevice = findConnectingDevice(mac);
        // Not yet queued: the device is appended behind the current one and false is returned;
        // sendNextConnect reaches it later. A device whose address is already queued (ignoring
        // case) is refused.
        if (mDevice == null) {
            connectingQueue.add(device);
            logMessage(mac, LogLevel.Warning_Message,
                    "waiting for connect,queue=["
                            + BleUtils.describeQueue(connectingQueue) + "]", 1);
            return false;
        }
        logMessage(mac, LogLevel.Warning_Message,
                "no permission to add device in queue again,is exist :"
                        + mac, 1);
        return false;
    }

    /**
     * 从连接列表中查找设备
     */
    private BleDevice findConnectingDevice(String mac) {
        // Linear scan that skips null entries and null addresses. The match ignores case but not
        // colons, and the first queued device with the same address text is returned.
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        if (connectingQueue == null || connectingQueue.isEmpty()) {
            return null;
        }
        for (BleDevice bleDevice : connectingQueue) {
            if (bleDevice == null) {
                continue;
            }
            if (bleDevice.getAddress() == null) {
                continue;
            }
            if (mac.equalsIgnoreCase(bleDevice.getAddress())) {
                return bleDevice;
            }
        }
        return null;
    }

    /**
     * 尝试在连接队列中删除设备
     *
     * @param mac 目标设备mac地址
     */
    private void removeFromConnectingQueue(String mac) {
        if (connectingQueue == null) {
            return;
        }
        if (connectingQueue.size() == 0) {
            return;
        }
        // Only the first match is removed; when there is none, the queue contents are logged.
        BleDevice bleDevice = findConnectingDevice(mac);
        if (bleDevice != null) {
            connectingQueue.remove(bleDevice);
            return;
        }
        logMessage(mac, LogLevel.Warning_Message,
                "failed to remove device from connecting queue:"
                        + connectingQueue.toString() + "; key=" + mac, 3);
    }

    /**
     * 尝试移除连接队列
     */
    public void clearConnectRequests() {
        // Empties the queue and installs a new one, leaving currentDevice unchanged. With the
        // queue empty, the next addConnectRequest starts a fresh connect.
        if (connectingQueue == null) {
            return;
        }
        if (connectingQueue.isEmpty()) {
            return;
        }
        connectingQueue.clear();
        connectingQueue = new ConcurrentLinkedQueue<BleDevice>();
        logMessage(null, LogLevel.Operating_Msg,
                "remove all connection request.", 1);
    }

    /**
     * Unlike getGatt, this ignores colons as well as case, so aa:bb:cc:dd:ee:ff matches a key
     * stored as AABBCCDDEEFF.
     */
    public boolean hasGatt(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        if (gattMap == null || gattMap.size() == 0) {
            return false;
        }
        String instanceMac = BleUtils.toUpperOrNull(mac);
        instanceMac = instanceMac.replace(":", "");
        for (String key : gattMap.keySet()) {
            if (BleUtils.toUpperOrNull(key).replace(":", "").equalsIgnoreCase(instanceMac)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan that compares keys ignoring case but not colons, so the mac must use the same
     * separator format that putGatt stored.
     */
    protected BluetoothGatt getGatt(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        if (gattMap == null || gattMap.size() == 0) {
            return null;
        }
        for (String key : gattMap.keySet()) {
            if (key.equalsIgnoreCase(mac)) {
                return gattMap.get(key);
            }
        }
        return null;
    }

    /**
     * Finds the stored key ignoring case and keeps the last match. With no match the mac is
     * removed as given, which leaves the map unchanged.
     */
    protected void removeGatt(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        if (gattMap == null || gattMap.size() == 0) {
            return;
        }
        String keyMac = mac;
        for (String key : gattMap.keySet()) {
            if (key.equalsIgnoreCase(mac)) {
                keyMac = key;
            }
        }
        gattMap.remove(keyMac);
    }

    /**
     * Does nothing for a null gatt or an empty mac. A gatt already cached for the address is
     * logged and replaced, so at most one gatt is kept per key.
     */
    protected void putGatt(String mac, BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        if (gattMap == null) {
            return;
        }
        String instanceMac = BleUtils.toUpperOrNull(mac);
        BluetoothGatt savedGatt = getGatt(instanceMac);
        if (savedGatt != null) {
            logMessage(mac, LogLevel.Warning_Message,
                    "not released gatt obj:" + savedGatt, 1);
            gattMap.remove(instanceMac);
        }
        gattMap.put(instanceMac, gatt);
    }

    /**
     * The device is dropped from the waiting queue first. Without a gatt, any cached one is
     * closed. With a gatt, only a disconnect is requested from BleManager2, and the cache entry
     * stays until closeGatt runs. Always returns true.
     */
    public boolean releaseGatt(BluetoothGatt gatt, String mac, boolean release) {
        //尝试在连接队列中移除
        removeFromConnectingQueue(mac);
        if (gatt == null) {
            closeGatt(mac, getGatt(mac), true);
            return true;
        }
        BleManager2.getInstance().disconnect(gatt, mac);
        return true;
    }

    /**
     * gatt对象创建结果
     */
    @Override
    public void onGattCreated(String mac, BluetoothGatt gatt, boolean success) {
        // Receives the outcome of BleManager2.connect. With no gatt and failure, the worker is
        // dropped and the queue advanced past mac. With a gatt and success, the connection timeout
        // is armed, the gatt is cached and the worker moves to Connecting. The mixed outcomes (a
        // gatt with failure, or success without a gatt) change nothing.
        if (gatt == null && !success) {
            removeDeviceWorker(mac);
            logMessage(mac, LogLevel.Warning_Message,
                    "failed to create gatt obj,is null..." + mac, 1);
            sendNextConnect(mac);
            return;
        }
        if (gatt != null && success) {
            // The timeout length comes from the registered worker's config, or 60000 ms if no
            // worker is found.
            addConnectionTimeout(gatt);
            putGatt(mac, gatt);
            BleDevice worker = getDeviceWorker(gatt);
            if (worker == null) {
                logMessage(null, LogLevel.Warning_Message,
                        "failed to callback connecting notify,forDevice=["
                                + BleUtils.getDeviceAddress(gatt) + "]", 1);
                return;
            }
            worker.onConnectStateChanged(mac, gatt, ConnectState.Connecting);
        }
    }

    /**
     * gatt对象关闭结果
     */
    @Override
    public void onGattClosed(String mac, boolean closed) {
        // The cache entry is removed only on a confirmed close, but the queue advance is tried
        // either way; sendNextConnect ignores any mac that is not the current device's.
        if (closed) {
            removeGatt(mac);
        }
        sendNextConnect(mac);
    }

    public BleDevice getDeviceWorker(BluetoothGatt gatt) {
        // Looks the worker up by the gatt's device address in worker-key form (colons removed,
        // upper case). Returns null when the address is missing or the map is empty.
        String mac = BleUtils.getDeviceAddress(gatt);
        if (mac == null) {
            logMessage(null, LogLevel.Warning_Message,
                    "failed to get device worker,is null...", 1);
            return null;
        }
        if (deviceWorkers == null || deviceWorkers.size() == 0) {
            logMessage(null, LogLevel.Warning_Message,
                    "failed to get device worker with mac=[" + mac + "]," +
                            "is null", 1);
            return null;
        }
        String keyMac = new String(mac).replace(":", "");
        keyMac = keyMac.toUpperCase();
        return deviceWorkers.get(keyMac);
    }

    private BleDevice removeDeviceWorker(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        if (deviceWorkers == null) {
            return null;
        }
        // Uses the same key form as putDeviceWorker and returns the removed worker, or null.
        String keyMac = new String(mac).replace(":", "");
        keyMac = keyMac.toUpperCase();
        return deviceWorkers.remove(keyMac);
    }

    private boolean putDeviceWorker(String mac, BleDevice device) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        if (device == null) {
            return false;
        }
        if (deviceWorkers == null) {
            return false;
        }
        // Uses the same key form as getDeviceWorker; a worker already under the key is replaced.
        String keyMac = new String(mac).replace(":", "");
        keyMac = keyMac.toUpperCase();
        if (deviceWorkers.containsKey(keyMac)) {
            deviceWorkers.remove(keyMac);
        }
        deviceWorkers.put(keyMac, device);
        return true;
    }

    /**
     * Reached from ConnectionTimeoutTask on the worker thread when the connect timeout expires; it
     * only logs the gatt.
     */
    final void onConnectionTimeout(String address, BluetoothGatt gatt) {
        logDebug("postConnectionTimeout ..." + gatt, 1);
    }

    /**
     * Reached from ServiceDiscoveryTimeoutTask on the worker thread when the discovery timeout
     * expires; it only logs the gatt.
     */
    final void onServiceDiscoveryTimeout(String address, BluetoothGatt gatt) {
        logDebug("postServiceDiscoveryTimeout ..." + gatt, 1);
    }

    /**
     * 移除超时项
     */
    private void removeTimeoutTask(BluetoothGatt gatt) {
        // Cancels the pending task stored under the device's key. The map entry itself stays until
        // the next add for that key replaces it.
        String address = BleUtils.getDeviceAddress(gatt);
        if (address == null) {
            logMessage(null, LogLevel.Warning_Message,
                    "failed to remove timeout runnable "
                            + "with device,is null.", 1);
            return;
        }
        String key = address.replace(":", "");
        key = key.toUpperCase();
        if (timeoutTasks.get(key) != null) {
            handler.removeCallbacks(timeoutTasks.get(key));
        }
    }

    /**
     * 添加连接超时
     */
    private boolean addConnectionTimeout(BluetoothGatt gatt) {
        // Connection and service-discovery timeouts share one slot per device in timeoutTasks, so
        // arming either one cancels whichever was pending. The new task is posted to the worker
        // thread.
        String address = BleUtils.getDeviceAddress(gatt);
        if (address == null) {
            logMessage(null, LogLevel.Warning_Message,
                    "failed to add connection timeout "
                            + "with device,is null.", 1);
            return false;
        }
        String key = address.replace(":", "");
        key = key.toUpperCase();
        Runnable runnable = new ConnectionTimeoutTask(this, address, gatt);
        if (timeoutTasks.get(key) != null) {
            handler.removeCallbacks(timeoutTasks.get(key));
        }
        long timeout = getConnectionTimeout(gatt);
        handler.postDelayed(runnable, timeout);
        timeoutTasks.put(key, runnable);
        return true;
    }

    /**
     * 添加service discovery超时
     *
     * @return true for post,otherwise for no post
     */
    private boolean addServiceDiscoveryTimeout(BluetoothGatt gatt) {
        // Uses the same single-slot scheme as addConnectionTimeout. The delay is the worker's
        // service discovery timeout, or 120000 ms when no worker is registered.
        String address = BleUtils.getDeviceAddress(gatt);
        if (address == null) {
            logMessage(null, LogLevel.Warning_Message,
                    "failed to add service discovery timeout"
                            + " with device,is null.", 1);
            return false;
        }
        Runnable runnable = new ServiceDiscoveryTimeoutTask(this, address, gatt);
        String key = address.replace(":", "");
        key = key.toUpperCase();
        if (timeoutTasks.get(key) != null) {
            handler.removeCallbacks(timeoutTasks.get(key));
        }
        long timeout = getServiceDiscoveryTimeout(gatt);
        handler.postDelayed(runnable, timeout);
        timeoutTasks.put(key, runnable);
        return true;
    }

    private long getConnectionTimeout(BluetoothGatt gatt) {
        BleDevice worker = getDeviceWorker(gatt);
        if (worker != null) {
            return worker.getTimeoutConfig().getConnectTimeout();
        }
        //默认60s
        return 60 * 1000L;
    }

    private long getServiceDiscoveryTimeout(BluetoothGatt gatt) {
        BleDevice worker = getDeviceWorker(gatt);
        if (worker != null) {
            return worker.getTimeoutConfig().getServiceDiscoverTimeout();
        }
        //默认120s
        return 2 * 60 * 1000L;
    }

    private void discoverServices(String deviceAddress, BluetoothGatt gatt,
                                  BleDevice device) {
        // Runs on the thread that delivers onConnectionStateChange. A cancelled device is released
        // (removed from the queue and disconnected) and its gatt closed. The discovering flag
        // blocks a second start until disconnectDevice clears it. The connection timeout is
        // cancelled before discovery begins.
        String address = BleUtils.getDeviceAddress(gatt);
        if (device.isCancelled()) {
            logMessage(address, LogLevel.Warning_Message,
                    "no permission to discover service,"
                            + "it was cancelled by user=[" + address + "]", 3);
            //停止GATT
            releaseGatt(gatt, address, false);
            //关闭设备的gatt连接
            closeGatt(address, gatt, false);
            return;
        }
        if (device.isDiscoveringServices()) {
            logMessage(address, LogLevel.Warning_Message,
                    "no permission to discover service again=[" + address + "]", 1);
            return;
        } else {
            //标记为已经开启发现service
            device.setDiscoveringServices(true);
        }
        //移除连接超时
        removeTimeoutTask(gatt);
        long delayTime = getServiceDelay(gatt);
        // A delay of 0 or less starts discovery at once, without arming a discovery timeout.
        // Otherwise the calling thread sleeps for the delay (1000 ms when no worker is
        // registered), checks cancellation again, arms the timeout and then starts discovery.
        if (delayTime <= 0) {
            logMessage(address, LogLevel.Warning_Message,
                    "no service delay time setting,forDevice=[" + address + "]", 3);
            BleManager2.getInstance().discoverServices(gatt, address);
        } else {
            try {
                logDebug("try to discover service:"
                        + address + "; delayTime =" + delayTime, 3);
                //延迟操作
                Thread.sleep(delayTime);
                if (device.isCancelled()) {
                    logMessage(address, LogLevel.Warning_Message,
                            "no permission to discover servie,"
                                    + "it was cancelled by user on delay time=["
                                    + address + "]", 3);
                    //停止GATT
                    releaseGatt(gatt, address, false);
                    //关闭设备的gatt连接
                    closeGatt(address, gatt, false);
                    return;
                }
                //添加超时操作
                addServiceDiscoveryTimeout(gatt);
                //发现service
                BleManager2.getInstance().discoverServices(gatt, address);
            } catch (InterruptedException e) {
                // An interrupted sleep closes the gatt without starting discovery.
                e.printStackTrace();
                logMessage(null, LogLevel.Warning_Message,
                        "failed to discover service,"
                                + "has exception:" + e.toString(), 1);
                //关闭gatt连接
                closeGatt(address, gatt, false);
            }
        }
    }

    /**
     * 获取service 发现延迟时间
     */
    private long getServiceDelay(BluetoothGatt gatt) {
        BleDevice worker = getDeviceWorker(gatt);
        if (worker != null) {
            return worker.getTimeoutConfig().getServiceDiscoverDelay();
        }
        return 1000;
    }

    /**
     * Forwarded to the gatt handler of the worker registered for the gatt's address; without a
     * worker or a handler the event is only logged. onCharacteristicRead, onCharacteristicWrite,
     * onDescriptorWrite, onMtuChanged and onReadRemoteRssi follow the same pattern.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        //获取设备类
        BleDevice worker = getDeviceWorker(gatt);
        if (worker != null) {
            if (worker.getGattHandler() != null) {
                worker.getGattHandler().onCharacteristicChanged(gatt, characteristic);
                return;
            }
        }
        String address = BleUtils.getDeviceAddress(gatt);
        logMessage(address, LogLevel.Warning_Message,
                "failed to invoked onCharacteristicChanged,no worker!" + address, 1);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        //获取设备类
        BleDevice worker = getDeviceWorker(gatt);
        if (worker != null) {
            if (worker.getGattHandler() != null) {
                worker.getGattHandler().onCharacteristicRead(gatt, characteristic, status);
                return;
            }
        }
        String address = BleUtils.getDeviceAddress(gatt);
        logMessage(address, LogLevel.Warning_Message,
                "failed to invoked onCharacteristicRead,no worker!" + address, 1);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        //获取设备类
        BleDevice worker = getDeviceWorker(gatt);
        if (worker != null) {
            if (worker.getGattHandler() != null) {
                worker.getGattHandler().onCharacteristicWrite(gatt, characteristic, status);
                return;
            }
        }
        String address = BleUtils.getDeviceAddress(gatt);
        logMessage(address, LogLevel.Warning_Message,
                "failed to invoked onCharacteristicWrite,no worker!" + address, 1);
    }

    /**
     * Events for an address with no registered worker are logged and dropped. Only GATT_SUCCESS
     * together with STATE_CONNECTED counts as connected: the worker gets ConnectGatt and discovery
     * starts. Any other status or state, including an error during connect, goes through
     * disconnectDevice.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt,
                                        final int status, final int newState) {
        //获取设备类
        BleDevice worker = getDeviceWorker(gatt);
        if (worker == null) {
            logMessage(null, LogLevel.Warning_Message,
                    "undefine connection state change event,device=["
                            + BleUtils.getDeviceAddress(gatt) + "]", 1);
            return;
        }
        String address = gatt.getDevice().getAddress();
        logMessage(address, LogLevel.Connect_State_Change,
                BleUtils.describeGattStatus(gatt, status, newState,
                        gatt.getDevice().getAddress()), 1);
        if (status == BluetoothGatt.GATT_SUCCESS
                && newState == BluetoothProfile.STATE_CONNECTED) {
            worker.onConnectStateChanged(address, gatt, ConnectState.ConnectGatt);
            //查询服务
            discoverServices(address, gatt, worker);
        } else {
            disconnectDevice(address, gatt, worker);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {
        //获取设备类
        BleDevice worker = getDeviceWorker(gatt);
        if (worker != null) {
            if (worker.getGattHandler() != null) {
                worker.getGattHandler().onDescriptorWrite(gatt, descriptor, status);
                return;
            }
        }
        String address = BleUtils.getDeviceAddress(gatt);
        logMessage(address, LogLevel.Warning_Message,
                "failed to invoked onDescriptorWrite,no worker!" + address, 1);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        //获取设备类
        BleDevice worker = getDeviceWorker(gatt);
        if (worker != null) {
            if (worker.getGattHandler() != null) {
                worker.getGattHandler().onMtuChanged(gatt, mtu, status);
                return;
            }
        }
        String address = BleUtils.getDeviceAddress(gatt);
        logMessage(address, LogLevel.Warning_Message,
                "failed to invoked onMtuChanged,no worker!" + address, 1);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        //获取设备类
        BleDevice worker = getDeviceWorker(gatt);
        if (worker != null) {
            if (worker.getGattHandler() != null) {
                worker.getGattHandler().onReadRemoteRssi(gatt, rssi, status);
                return;
            }
        }
        String address = BleUtils.getDeviceAddress(gatt);
        logMessage(address, LogLevel.Warning_Message,
                "failed to invoked onReadRemoteRssi,no worker!" + address, 1);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
        // The shared timeout slot is cancelled first, so the armed discovery timeout cannot fire
        // after the result. A failure as judged by GattServiceWrapper is reported and the gatt
        // closed. On success the characteristics are logged and the queue is advanced before the
        // worker is notified, so the next connect may start while this one is handled. With no
        // worker, the gatt is closed.
        removeTimeoutTask(gatt);
        String address = BleUtils.getDeviceAddress(gatt);
        GattServiceWrapper wrapper = new GattServiceWrapper(gatt, status);
        if (!wrapper.isSuccess()) {
            EventReporter.getInstance().report(address, LogLevel.Warning_Message,
                    true, "#onServicesDiscovered.Failed{"
                            + BleUtils.describeServices(gatt.getServices()) + "}"
                            + "; status=" + status, null);
            //关闭gatt连接
            closeGatt(address, gatt, false);
            return;
        }
        //打印详细
        logCharacteristics(address, wrapper);
        //报告结果
        EventReporter.getInstance().report(address, LogLevel.Gatt_Service, true,
                "service{" + BleUtils.describeUuids(wrapper.getServiceUuids()) + "};"
                        + " status=" + status, null);
        //连接下一个设备
        sendNextConnect(address);
        //获取设备类
        BleDevice worker = getDeviceWorker(gatt);
        if (worker == null) {
            logDebug("failed to invoked onServiceDiscoverResults,unregister.", 3);
            //关闭gatt连接
            closeGatt(address, gatt, false);
            return;
        }
        worker.onServicesDiscovered(address, gatt, wrapper);
    }

    /**
     * 日志输出
     */
    private void logDebug(String message, int style) {
        // Local logger only; nothing goes to EventReporter.
        BluetoothLogger.log(this, message, style);
    }

    /**
     * Writes the text to the local logger and reports the same text to EventReporter under the
     * given level; mac is null for manager-wide messages.
     */
    final void logMessage(String mac, LogLevel logLevel,
                          String message, int style) {
        BluetoothLogger.log(this, message, style);
        EventReporter.getInstance().report(mac, logLevel, true, message, null);
    }

    /**
     * 输出service详细信息
     */
    private void logCharacteristics(String address, GattServiceWrapper wrapper) {
        // Emits one Gatt_Message report per characteristic, labelled Read, Write or Enable after
        // the wrapper list it came from.
        if (wrapper == null) {
            return;
        }
        List<BluetoothGattCharacteristic> canRead =
                wrapper.getReadCharacteristics();
        for (BluetoothGattCharacteristic mCharaceristic : canRead) {
            String msg = BleUtils.describeCharacteristic(mCharaceristic, "Read");
            logMessage(address, LogLevel.Gatt_Message, msg, 3);
        }
        List<BluetoothGattCharacteristic> canWrite = wrapper.getWriteCharacteristics();
        for (BluetoothGattCharacteristic mCharaceristic : canWrite) {
            String msg = BleUtils.describeCharacteristic(mCharaceristic, "Write");
            logMessage(address, LogLevel.Gatt_Message, msg, 3);
        }
        List<BluetoothGattCharacteristic> canNotice = wrapper.getNotifyCharacteristics();
        for (BluetoothGattCharacteristic mCharaceristic : canNotice) {
            String msg = BleUtils.describeCharacteristic(mCharaceristic, "Enable");
            logMessage(address, LogLevel.Gatt_Message, msg, 3);
        }
    }
}
