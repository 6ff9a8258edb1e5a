/*
 * Runs the main screen's startup and device lifecycle. Once the view is ready, it waits for a
 * signed-in account and fetches profiles. With no profiles it opens member-add; otherwise it
 * connects the last saved device or opens pairing. Activity results chain member-add (1000) into
 * pairing (1001), and pairing into the guide. onCreate registers a broadcast receiver and EventBus
 * and starts sensor transmission, and onDestroy undoes these. A LogoutEvent stops sync and device
 * work and restarts at sign-in in a fresh task.
 */
package com.brirotro.zalnolia.presenter;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.equipment.ConnectActivity;
import com.brirotro.zalnolia.app.login.SignInActivity;
import com.brirotro.zalnolia.app.member.MemberAddActivity;
import com.brirotro.zalnolia.broadcast.ClientBroadcastReceiver;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;

import app.ble2.BleDeviceManager2;
import app.ble2.ConnectionState;
import app.ble2.TemperatureSyncManager;
import app.mvp.MainView;
import app.session.AccountSession;
import app.session.ProfileManager;
import ui.base.PresenterActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.device3.DeviceManager;
import app.device3.SensorManager;

import event.LogoutEvent;

import org.greenrobot.eventbus.ThreadMode;

import util.NotificationPermissionHelper;

public class MainPresenter extends DevicePresenter<MainView> {

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private ClientBroadcastReceiver clientReceiver = new ClientBroadcastReceiver();

    /**
     * The dialogs are kept so the show methods don't stack duplicates and onDestroy can dismiss
     * any that are still open.
     */
    private AlertDialog scanTimeoutDialog = null;
    private AlertDialog deviceLostDialog = null;
    /**
     * Read from the "needPair" extra, defaulting to true; false stops the pairing screen opening,
     * both with no saved device and after member-add returns.
     */
    private boolean needPair = true;

    public MainPresenter(PresenterActivity responder) {
        super(responder);
    }

    private void checkNotificationPermission() {
        if (!NotificationPermissionHelper.isNotificationEnabled(context)) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.dialog_notification_message)
                    .setPositiveButton(R.string.dialog_notification_go, (dialog, which) -> {
                        NotificationPermissionHelper.openNotificationSettings(activity, 999);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    private void checkLoginAndLoadProfiles() {
        view.showDefaultLoading();
        // Loading is shown before observing and hidden on every emission, including null; the
        // observer removes itself at the first non-null account, so profiles are fetched once per
        // call.
        AccountSession.getInstance(context).getAccountLiveData().observe(lifecycleOwner, new Observer<Account>() {

            //Once the account is available, load the profiles and either add a member or connect a device.
            @Override
            public void onChanged(Account account) {
                view.dismissLoading();

                if (account != null) {
                    AccountSession.getInstance(context).getAccountLiveData().removeObserver(this);

                    view.showDefaultLoading();
                    // The fetch starts before observing; a null list is ignored, and the first
                    // non-null list is handled once before the observer removes itself.
                    ProfileManager.getInstance(context).fetchProfiles();
                    ProfileManager.getInstance(context).getProfilesLiveData().observe(lifecycleOwner, new Observer<List<Profile>>() {
                        @Override
                        public void onChanged(List<Profile> profiles) {
                            if (profiles != null) {
                                view.dismissLoading();
                                ProfileManager.getInstance(context).getProfilesLiveData().removeObserver(this);
                                if (profiles.isEmpty()) {
                                    openMemberAdd();
                                } else {
                                    connectDevice();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void dismissDeviceLostDialog() {
        if (deviceLostDialog != null && deviceLostDialog.isShowing()) {
            deviceLostDialog.dismiss();
        }
    }

    private void dismissScanTimeoutDialog() {
        if (scanTimeoutDialog != null && scanTimeoutDialog.isShowing()) {
            scanTimeoutDialog.dismiss();
        }
    }

    private void connectDevice() {
        String deviceId = PreferenceManager.getDefaultSharedPreferences(context).getString("lastDevice", null);
        if (TextUtils.isEmpty(deviceId)) {
            // With no saved device and needPair false, nothing further happens here.
            if (needPair) {
                view.startActivityForResult(ConnectActivity.createIntent(context), 1001);
            }
        } else {
            // The guide is shown before the connection attempt starts.
            showGuide();
            DeviceManager.getInstance(context).connectLastDevice();
        }
    }

    private void showDeviceLostDialog() {
        // Both show methods return early on a dead view or when their dialog is already showing,
        // so repeated events open at most one dialog of each kind.
        if (!view.isViewAlive()) {
            return;
        }
        if (deviceLostDialog != null && deviceLostDialog.isShowing()) {
            return;
        }
        deviceLostDialog = new AlertDialog.Builder(context)
                .setMessage(R.string.dialog_device_lost)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    private void showScanTimeoutDialog() {
        if (!view.isViewAlive()) {
            return;
        }
        if (scanTimeoutDialog != null && scanTimeoutDialog.isShowing()) {
            return;
        }
        scanTimeoutDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.scan_time_out_dialog_title)
                .setMessage(R.string.scan_time_out_dialog_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    Device device = DeviceManager.getInstance(context).getCurrentDevice();
                    DeviceManager.getInstance(context).saveDevice(device, null);
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void openMemberAdd() {
        Intent intent = new Intent(context, MemberAddActivity.class);
        view.startActivityForResult(intent, 1000);
    }

    private void showGuide() {
        view.showGuide();
    }

    private void registerBluetoothReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The filter covers only screen unlock and charger connect/disconnect broadcasts.
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        context.registerReceiver(clientReceiver, intentFilter);
    }

    private void unregisterBluetoothReceiver() {
        context.unregisterReceiver(clientReceiver);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        checkLoginAndLoadProfiles();
        checkNotificationPermission();
    }

    @Override
    public void readArguments(Bundle extras) {
        super.readArguments(extras);
        needPair = extras.getBoolean("needPair", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored, so any return from member-add goes on to pairing when needPair is
        // set, and any return from pairing shows the guide.
        if (requestCode == 1000) {
            if (needPair) {
                view.startActivityForResult(ConnectActivity.createIntent(context), 1001);
            }
        } else if (requestCode == 1001) {
            showGuide();
        }
    }

    @Override
    void onConnectError(int i) {
        super.onConnectError(i);
        // Only error code 100 opens the scan-timeout dialog; other codes get only the base
        // handling.
        if (i == 100) {
            showScanTimeoutDialog();
        }
    }

    @Override
    void onDeviceLost() {
        super.onDeviceLost();
        showDeviceLostDialog();
    }

    @Override
    void onTemperatureChanged(Temperature item) {
        super.onTemperatureChanged(item);
        // A new reading means the device is back, so any device-lost dialog is closed.
        dismissDeviceLostDialog();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginOut(LogoutEvent event) {
        // ThreadMode.MAIN delivers this on the main thread; the flags clear the back stack so
        // sign-in is left as the only activity before this screen closes.
        TemperatureSyncManager.getInstance(context).stop();
        DeviceManager.getInstance(context).disconnect();
        SensorManager.getInstance(context).stopService();
        SensorManager.getInstance(context).stopDeviceConnection();
        TemperatureSyncManager.getInstance(context).stopUploadTimer();//stop upload

        ProfileManager.getInstance(context).stopSync();
        Intent intent = new Intent(context, SignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        view.startActivity(intent);
        view.close();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerBluetoothReceiver();
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        SensorManager.getInstance(context).startTransmission();
    }

    @Override
    public void onDestroy() {
        dismissDeviceLostDialog();
        dismissScanTimeoutDialog();
        EventBus.getDefault().unregister(this);
        SensorManager.getInstance(context).stopDeviceConnection();
        // The transmission binding is released only when the BLE connection is not in the
        // Connected state.
        if (BleDeviceManager2.connectionState != ConnectionState.Connected) {
            SensorManager.getInstance(context).unbindTransmission();
        }
        unregisterBluetoothReceiver();
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Binding happens on every resume; GPS state is checked only while connected, and the GPS
        // dialog is shown or dismissed to match.
        SensorManager.getInstance(context).bindTransmission();
        if (BleDeviceManager2.connectionState == ConnectionState.Connected) {
            boolean gpsOn = isGpsOn();
            if (gpsOn) {
                dismissGpsDialog();
            } else {
                showGpsOffDialog();
            }
        }
    }
}
