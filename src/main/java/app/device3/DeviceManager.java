/*
 * Singleton front for one BLE device that routes connection work to SensorManager and tracks the
 * results it reports back. saveDevice and connectLastDevice start a connection only from the
 * UnConnected state; SensorManager later calls connectDevice, onConnecting, onConnectError,
 * clearConnection and onTemperature as the service reports events. A one-shot ConnectionListener
 * hears the outcome, the latest Temperature is cached and posted on EventBus, and a five-minute
 * timer posts LostTemperatureEvent when no reading follows a connection or the previous reading.
 */
package app.device3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.ble2.BleDeviceManager2;
import app.ble2.ConnectionListener;
import app.ble2.ConnectionState;
import app.ble2.DeviceChangeListener;
import app.ble2.TemperatureSyncManager;
import app.concurrent.AppExecutor;
import app.event.LostTemperatureEvent;
import app.json.JsonConverter;

import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.Temperature;

import org.greenrobot.eventbus.EventBus;

public class DeviceManager extends BleDeviceManager2 {

    private static volatile DeviceManager instance;

    private Device device;

    private DeviceManager(Context context) {
        super(context);
    }

    public static synchronized DeviceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    // Keeps the application context, so the singleton does not hold on to whatever
                    // Activity or Service was passed in.
                    instance = new DeviceManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 连接上次保存的设备
     */
    public void connectLastDevice() {
        if (connectionState != ConnectionState.UnConnected) return;
        if (!canUseBle(context)) return;
        // Reads the JSON saved under lastDevice in the default shared preferences; a parse
        // exception is printed and, like a null result, ends the call without connecting.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sp.getString("lastDevice", null);
        Device device = null;
        try {
            device = new JsonConverter().fromJson(json, Device.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (device == null) return;
        saveDevice(device, null);
    }

    public void saveDevice(Device device, ConnectionListener listener) {
        // Both guards return without storing listener or device, so a caller rejected here never
        // hears back through its listener.
        if (connectionState != ConnectionState.UnConnected) {
            Log.d("log_data_patch", "connectManual:" + connectionState);
            return;
        }

        if (!canUseBle(context)) {
            Log.d("log_data_patch", "connectManual checkBluetoothState false");
            return;
        }
        // connectionListener lives until the first error, connectDevice call or clearConnection, and each
        // of those clears it.
        this.connectionListener = listener;
        this.device = device;
        SensorManager.getInstance(context).connectDevice(device);
    }

    public void stopTransmission() {
        SensorManager.getInstance(context).requestDisconnect();
    }

    public Device getCurrentDevice() {
        return this.device;
    }

    public Temperature getLastTemperature() {
        return this.temperature;
    }

    // 连接状态改变的监听
    private ConnectionListener connectionListener;

    /**
     * Always returns true, whether or not the service is bound yet; startTransmission starts and
     * binds it when needed.
     */
    public boolean bindListener(DeviceChangeListener listener) {
        this.listener = listener;
        SensorManager.getInstance(context).startTransmission();
        return true;
    }

    public boolean unbindListener() {
        SensorManager.getInstance(context).stopDeviceConnection();
        this.listener = null;
        return true;
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // After the base disconnect, sends SensorManager's requestStart message, which is dropped
        // if the service is not bound.
        SensorManager.getInstance(context).requestStart();
    }

    @Override
    public void onConnectError(Device device, int error) {
        super.onConnectError(device, error);
        if (connectionListener != null) {
            connectionListener.onConnectError(device, error);
            connectionListener = null;
        }
    }

    /**
     * connectDevice and onTemperature re-arm this task on AppExecutor's delayed queue, and
     * clearConnection cancels it.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new LostTemperatureEvent());
        }
    };

    @Override
    public void connectDevice(Device device) {
        super.connectDevice(device);
        // 移除已经存在的 Runnable，组入新的 Runnable
        AppExecutor.getInstance().removeCallbacks(timeoutTask);
        // 5 * 60 * 1000 = 300,000 ms; removing first keeps at most one pending timeout, so each
        // event pushes the deadline to five minutes after the newest one.
        AppExecutor.getInstance().postDelayed(timeoutTask, 5 * 60 * 1000);

        if (connectionListener != null) {
            connectionListener.onConnected(device);
            connectionListener = null;
        }
        TemperatureSyncManager.getInstance(context).stop();
        stopTransmission();
    }

    @Override
    public void onConnecting(Device device) {
        super.onConnecting(device);
        // connectionListener is kept here, so it can still receive a later error or connectDevice report.
        if (connectionListener != null) {
            connectionListener.onConnected(device);
        }
    }

    @Override
    public void clearConnection(Device device, Boolean stop) {
        super.clearConnection(device, stop);
        // 移除已经存在的 Runnable
        AppExecutor.getInstance().removeCallbacks(timeoutTask);

        // Clearing temperature makes getLastTemperature return null until the next reading;
        // dropping connectionListener means a pending saveDevice caller gets no outcome.
        temperature = null;
        connectionListener = null;
    }

    // 接收到数据
    private Temperature temperature;

    @Override
    public void onTemperature(Temperature temperature) {
        super.onTemperature(temperature);
        // 移除已经存在的 Runnable，组入新的 Runnable
        AppExecutor.getInstance().removeCallbacks(timeoutTask);
        AppExecutor.getInstance().postDelayed(timeoutTask, 5 * 60 * 1000);

        this.temperature = temperature;
        // The Temperature object itself is posted as the event, so subscribers receive the same
        // instance that getLastTemperature returns.
        EventBus.getDefault().post(this.temperature);
    }

    public void requestStatus() {
        SensorManager.getInstance(context).requestDataSync();
    }

}
