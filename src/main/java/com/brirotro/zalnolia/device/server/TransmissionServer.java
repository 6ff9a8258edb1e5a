/*
 * Runs as a foreground service that keeps device transmission alive and forwards commands to
 * singleton managers. onCreate posts the notification, registers the Bluetooth and service
 * broadcast receivers, restores the signed-in account from preferences and starts upload and
 * profile sync. onDestroy undoes these steps. Bluetooth state changes reconnect the last device or
 * clear the current one through DeviceConnector. onStartCommand reads the account, profile and
 * action extras and passes them to AccountSession or ClientMessageBridge. A LogoutEvent on
 * EventBus disconnects the device, and binding clients get their IBinder from ClientMessageBridge.
 */
package com.brirotro.zalnolia.device.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.SplashActivity;
import com.brirotro.zalnolia.broadcast.ServiceBroadcastReceiver;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.Profile;

import app.api.DataRepository;
import app.ble2.BleDeviceManager2;
import app.ble2.TemperatureSyncManager;
import app.callback4.SimpleCallback;
import app.device2.ClientMessageBridge;
import app.device2.DeviceConnector;
import app.error.NetworkError;
import event.LogoutEvent;
import util.NotificationPermissionHelper;
import app.session.AccountSession;
import app.session.ProfileManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TransmissionServer extends Service {

    /**
     * The field is created lazily in registerBluetoothReceiver, so repeated calls register it only
     * once while the field is non-null.
     */
    private BluetoothStateReceiver bluetoothReceiver;
    /**
     * This receiver is created eagerly, registered in onCreate and unregistered in onDestroy, and
     * the two calls must stay paired because unregisterReceiver throws for a receiver that is not
     * registered.
     */
    private ServiceBroadcastReceiver serviceReceiver = new ServiceBroadcastReceiver();

    class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null && TextUtils.isEmpty(intent.getAction())) return;
            switch (intent.getAction()) {

                case BluetoothAdapter.ACTION_STATE_CHANGED:

                    // A missing EXTRA_STATE gives 0, which matches neither case below, so nothing
                    // happens.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {

                        case BluetoothAdapter.STATE_TURNING_ON://蓝牙正在打开
                            // reconnect the last device after a short delay
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceConnector.getInstance(context).connectLast();
                                }
                            }, 2000);
                            break;
                        case BluetoothAdapter.STATE_OFF://蓝牙已关闭
                            // The connection is cleared once the adapter is off, because the
                            // device link cannot survive without Bluetooth.
                            DeviceConnector.getInstance(context).clearConnection(BleDeviceManager2.currentDevice, false);
                            break;
                    }
                    break;
            }
        }
    }

    private void loadAccount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of -1, and any stored id of 0 or below, skips the fetch, so nothing is
        // restored when no account is saved.
        int accountId = sp.getInt("accountId", -1);
        if (accountId > 0) {

            DataRepository.getInstance(this).getAccount(null, accountId, new SimpleCallback<Account>(null) {

                @Override
                public void handleResult(NetworkError error) {

                }

                @Override
                public void handleValue(Account entity) {
                    // Only a non-null account signs in and triggers the profile fetch;
                    // handleResult ignores errors, so a failed fetch leaves the session unchanged.
                    if(entity != null) {

                        AccountSession.getInstance(TransmissionServer.this).onSignIn(entity);
                        stopDataService();
                    }

                }
            });
        }
    }

    private void stopDataService() {

        // This is reached from loadAccount only after onSignIn, so the profile fetch follows
        // sign-in.
        ProfileManager.getInstance(this).fetchProfiles();
    }

    private void registerBluetoothReceiver() {
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);
        }
    }

    private void registerServiceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(serviceReceiver, filter);
    }

    private void unregisterBluetoothReceiver() {
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
        }
    }

    private void unregisterServiceReceiver(){
        unregisterReceiver(serviceReceiver);
    }

    public void showForegroundNotice() {
        // The launch intent reopens SplashActivity. FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with the same request code, and recent Android versions require a
        // mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1000,
                SplashActivity.createLauncherIntent(this),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        NotificationPermissionHelper notificationPermissionHelper = new NotificationPermissionHelper(this);
        notificationPermissionHelper.createChannel(R.mipmap.ic_slices, "Transmission", getString(R.string.notification_name_transmission), NotificationManager.IMPORTANCE_LOW)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setContentText(getString(R.string.notification_service_bluetooth_trans_data));
        Notification notification = notificationPermissionHelper.build();
        // onCreate calls this before any other setup, so the service turns foreground as soon as
        // it is created.
        startForeground(104, notification);
    }

    public void hideForegroundNotice() {
        // Passing true also removes the notification that showForegroundNotice posted.
        stopForeground(true);
    }

    @Subscribe
    public void onEventLoginOut(LogoutEvent event) {
        // Delivery depends on the EventBus registration made in onCreate.
        DeviceConnector.getInstance(this).disconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the IBinder that ClientMessageBridge builds, so client messaging
        // lives in that singleton.
        return ClientMessageBridge.getInstance(this).bind(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showForegroundNotice();
        registerBluetoothReceiver();
        registerServiceReceiver();
        loadAccount();
        // Upload and profile sync start here once per service creation, after loadAccount has only
        // requested the account asynchronously.
        TemperatureSyncManager.getInstance(this).startUploadTimer();//开启上传数据定时器
        ProfileManager.getInstance(this).startSync();
    }

    @Override
    public void onDestroy() {
        hideForegroundNotice();
        // Teardown releases the bridge before unregistering the receivers and EventBus, roughly
        // undoing onCreate in reverse.
        ClientMessageBridge.getInstance(this).release();
        unregisterServiceReceiver();
        unregisterBluetoothReceiver();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The three extras are checked independently, so one intent can sign in, select a profile
        // and run an action in that order.
        if(intent != null && intent.hasExtra("account")){

            Account account = (Account) intent.getSerializableExtra("account");
            if(account != null){

                AccountSession.getInstance(this).onSignIn(account);
            }
        }

        if(intent != null && intent.hasExtra("profileInfo")){

            Profile profile = (Profile) intent.getSerializableExtra("profileInfo");
            if(profile != null) {

                AccountSession.getInstance(this).selectProfile(profile);
            }

        }

        if (intent != null && intent.hasExtra("action")) {
            // Action 10 starts a scan, 3 connects to deviceInfo when present, and 4 starts a
            // device scan; any other value, including the default 0, is ignored.
            int action = intent.getIntExtra("action", 0);
            if (action == 10) {

                ClientMessageBridge.getInstance(TransmissionServer.this).startScan();

            }else if (action == 3) {

                Device deviceInfo = (Device) intent.getSerializableExtra("deviceInfo");
                if(deviceInfo != null)
                ClientMessageBridge.getInstance(TransmissionServer.this).connectDevice(deviceInfo);

            }else if(action == 4){

                ClientMessageBridge.getInstance(TransmissionServer.this).startDeviceScan();
            }
        }
        // START_STICKY asks the system to restart the service after it is killed, and such a
        // restart can deliver a null intent, which the null checks above handle.
        return START_STICKY;
    }

}
