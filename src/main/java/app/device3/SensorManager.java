/*
 * Singleton bridge between the app and TransmissionServer, a started and bound Service, over
 * Android Messenger IPC. Outgoing requests are small integer message codes with optional Bundle
 * extras, sent through serviceMessenger, which exists only while bound; before that,
 * startTransmission and connectDevice start the service with the same code in the Intent's action
 * extra and then bind. Replies arrive at replyMessenger on the main thread and are dispatched by
 * code to handlers that mostly forward to DeviceManager. The AccountSession account and profile
 * are pushed on connect, and profile changes are forwarded while bound.
 */
package app.device3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.lifecycle.Observer;

import app.ble2.ConnectionState;
import app.event.DeviceLostEvent;
import app.session.AccountSession;

import com.brirotro.zalnolia.device.server.TransmissionServer;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.ChargerInfoModel;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;

import org.greenrobot.eventbus.EventBus;

// 与 Sensor 相关的工作
public class SensorManager {

    private static volatile SensorManager instance;
    private Context context;

    private SensorManager(Context context) {
        this.context = context;
    }

    public static synchronized SensorManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SensorManager.class) {
                if (instance == null) {
                    instance = new SensorManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Non-null only between onServiceConnected and an unbind, stopService or
     * onServiceDisconnected; every sendMessage is a silent no-op while it is null.
     */
    private Messenger serviceMessenger;

    private void requestConnectionState() {
        sendMessage(1);
    }


    private void sendMessage(int eventName) {
        if (serviceMessenger == null) return;
        sendMessage(eventName, null);
    }

    private void sendMessage(int eventName, Bundle bundle) {
        if (serviceMessenger == null) return;
        // Setting replyTo to replyMessenger gives the service a channel to answer on. A
        // RemoteException, as when the service process is gone, is printed and the message is
        // lost.
        Message message = Message.obtain();
        message.what = eventName;
        if (bundle != null) message.setData(bundle);
        message.replyTo = replyMessenger;
        try {
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 请求充电仓的信息
     */
    private void requestChargerInfo() {
        sendMessage(2);
    }


    // 告知 Sensor Profile
    public void sendProfile(Profile profile) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("profileInfo", profile);
        // Sent only while bound; profileObserver and onServiceConnected call it so the service
        // sees the current profile.
        sendMessage(7, bundle);
    }


    // 开始传输
    public void startTransmission() {
        // Unbound path: the request travels as action 10 in the start Intent together with the
        // current account and profile, and binding follows; once bound, only message 10 is sent.
        if (serviceMessenger == null) {
            Intent intent = new Intent(context, TransmissionServer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Account account = AccountSession.getInstance(context).getAccountLiveData().getValue();
            if (account != null) intent.putExtra("account", account);

            intent.putExtra("action", 10);
            Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
            if (profile != null) {
                intent.putExtra("profileInfo", profile);
            }
            // From API 26 (Android O) startForegroundService is required to start a service while
            // the app may be in the background; earlier versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            bindTransmission();
        } else {
            sendMessage(10);
        }
    }

    // 单纯只起服务，不开启传输流程
    public void startTransmissionService() {
        // Starts the service with the account only, without an action or profile extra, and does
        // not bind, so serviceMessenger stays as it was.
        Intent intent = new Intent(context, TransmissionServer.class);
        Account account = AccountSession.getInstance(context).getAccountLiveData().getValue();
        if (account != null) intent.putExtra("account", account);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }


    // 停止和设备间的连接
    public void stopDeviceConnection() {
        sendMessage(11);
    }


    // 停止服务
    public void stopService() {
        // Stops the service even when not bound; unbindService is only called while
        // serviceMessenger is set, because unbinding an unregistered connection throws
        // IllegalArgumentException.
        Intent intent = new Intent(context, TransmissionServer.class);
        context.stopService(intent);
        if (serviceMessenger != null) context.unbindService(serviceConnection);
        serviceMessenger = null;

        AccountSession.getInstance(context).getProfileLiveData().removeObserver(profileObserver);
    }

    public void unbindTransmission() {
        if (serviceMessenger != null) {
            // The charger info request is sent before unbinding, while serviceMessenger can still
            // carry it; any reply still goes to replyMessenger.
            requestChargerInfo();
            context.unbindService(serviceConnection);
            serviceMessenger = null;

            // profileObserver was registered with observeForever, which has no lifecycle to end
            // it, so each teardown path removes it explicitly.
            AccountSession.getInstance(context).getProfileLiveData().removeObserver(profileObserver);
        }
    }

    // 绑定
    public void bindTransmission() {
        // BIND_AUTO_CREATE creates the service if it is not running; serviceMessenger is set only
        // later, in onServiceConnected.
        if (serviceMessenger != null) return;
        // 绑定服务
        Intent intent = new Intent(context, TransmissionServer.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void requestDataSync() {
        sendMessage(5);
    }

    public void onChargerInfo(ChargerInfoModel info) {
        DeviceManager.getInstance(context).setChargerInfo(info);
    }

    public void onConnectionState(ConnectionState state) {
        DeviceManager.getInstance(context).setConnectionState(state);
    }

    public void onDeviceInfo(Device device) {
        DeviceManager.getInstance(context).setCurrentDevice(device);
    }

    public void connectDevice(Device device) {
        // Same start-or-send split as startTransmission: unbound, the device goes as the
        // deviceInfo extra with action 3 plus account and profile; bound, it goes in a Bundle
        // under deviceInfo with message 3.
        if (serviceMessenger == null) {
            Intent intent = new Intent(context, TransmissionServer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("action", 3);
            Account account = AccountSession.getInstance(context).getAccountLiveData().getValue();
            if (account != null) intent.putExtra("account", account);

            intent.putExtra("deviceInfo", device);

            Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
            if (profile != null) {
                intent.putExtra("profileInfo", profile);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            bindTransmission();
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("deviceInfo", device);
            sendMessage(3, bundle);
        }
    }

    public void requestDisconnect() {
        // Sent with an empty Bundle, which sendMessage still attaches as the message data.
        sendMessage(14, new Bundle());
    }

    public void requestStart() {
        sendMessage(6);
    }


    // 接收服务端回传的消息
    private final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // getData creates an empty Bundle when the message carries none, so bundle is never
            // null; missing keys read as null, 0 or false.
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2:
                    // Codes 2 and 3 check for their key and pass null explicitly when it is
                    // absent; the other cases rely on getSerializable returning null.
                    if (bundle.containsKey("chargerInfo")) {
                        onChargerInfo((ChargerInfoModel) bundle.getSerializable("chargerInfo"));
                    } else {
                        onChargerInfo(null);
                    }
                    break;
                case 3:
                    if (bundle.containsKey("deviceInfo")) {
                        onDeviceInfo((Device) bundle.getSerializable("deviceInfo"));
                    } else {
                        onDeviceInfo(null);
                    }
                    break;
                case 1:
                    onConnectionState((ConnectionState) bundle.getSerializable("connection"));
                    break;
                case 4:
                    onTemperature((Temperature) bundle.getSerializable("temerature"));
                    break;
                case 6:
                    Device device = (Device) bundle.getSerializable("deviceInfo");
                    int code = bundle.getInt("connectError");
                    onConnectError(device, code);
                    break;
                case 8:
                    device = (Device) bundle.getSerializable("deviceInfo");
                    onDeviceDisconnected(device);
                    break;
                case 9:
                    device = (Device) bundle.getSerializable("deviceInfo");
                    onDeviceConnected(device);
                    break;
                case 11:
                    onServiceEvent();
                    break;
                case 10:
                    device = (Device) bundle.getSerializable("deviceInfo");
                    // restart reads as false when the data key is absent, and is passed to
                    // clearConnection as its stop flag.
                    boolean restart = bundle.getBoolean("data");
                    onDeviceStopped(device, restart);
                    break;
                case 12:
                    onProfileRequest();
                    break;
                case 13:
                    onDeviceData((Device) bundle.getSerializable("data"));
                    break;
                case 14:
                    onMonitorStarted();
                    break;
                case 15:
                    onMonitorStopped();
                    break;
                default:
                    // Unknown codes go to the base Handler, whose handleMessage does nothing.
                    super.handleMessage(msg);
                    break;
            }
        }
    });

    // BLE 相关事件回调

    public void sendAccount(Account account) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("account", account);
        sendMessage(12, bundle);
    }


    // 获取 Device 最新信息
    public void requestDeviceUpdate() {
        sendMessage(13);
    }

    // 连接异常
    public void onConnectError(Device device, int errorCode) {
        DeviceManager.getInstance(context).onConnectError(device, errorCode);
    }

    public void onDeviceConnected(Device device) {
        // A connected report becomes DeviceManager.connectDevice, which notifies and clears the
        // pending listener and arms the temperature timeout.
        DeviceManager.getInstance(context).connectDevice(device);
    }

    public void onDeviceDisconnected(Device device) {
        // Forwards to DeviceManager.onConnecting, which reports the device to a pending connection
        // listener without clearing it.
        DeviceManager.getInstance(context).onConnecting(device);
    }

    public void onServiceEvent() {
        EventBus.getDefault().post(new DeviceLostEvent());
    }

    public void onDeviceStopped(Device device, Boolean program) {
        DeviceManager.getInstance(context).clearConnection(device, program);
    }

    public void onProfileRequest() {
        AccountSession.getInstance(context).signOut();
    }

    // 同步最新设备数据
    public void onDeviceData(Device device) {
        DeviceManager.getInstance(context).notifyDeviceChanged(device);
    }

    // 设备数据监测开始
    public void onMonitorStarted() {
        DeviceManager.getInstance(context).startMonitoring();
    }

    // 设备数据监测结束
    public void onMonitorStopped() {
        DeviceManager.getInstance(context).stopMonitoring();
    }

    // 接收到数据
    public void onTemperature(Temperature temperature) {
        DeviceManager.getInstance(context).onTemperature(temperature);
    }

    /**
     * Forwards only non-null profiles; while unbound, sendProfile drops them anyway.
     */
    private Observer<Profile> profileObserver = new Observer<Profile>() {
        @Override
        public void onChanged(Profile profile) {
            if (profile != null) {
                sendProfile(profile);
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // serviceMessenger must be set before the sends below, since sendMessage drops
            // everything while it is null.
            serviceMessenger = new Messenger(iBinder);
            // 请求当前的连接状态
            requestConnectionState();
            Account account = AccountSession.getInstance(context).getAccountLiveData().getValue();
            if (account != null) sendAccount(account);
            Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
            if (profile != null) {
                sendProfile(profile);
            }

            // Remove-then-observe keeps a single registration across reconnects; LiveData calls a
            // newly added observer with its current value, so a non-null profile is sent a second
            // time here.
            AccountSession.getInstance(context).getProfileLiveData().removeObserver(profileObserver);
            AccountSession.getInstance(context).getProfileLiveData().observeForever(profileObserver);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the connection to the service is lost; clearing serviceMessenger turns
            // later sends into no-ops until onServiceConnected runs again.
            serviceMessenger = null;

            AccountSession.getInstance(context).getProfileLiveData().removeObserver(profileObserver);
        }
    };
}
