/*
 * Watches whether the phone can run BLE work and keeps the matching prompts on screen: a
 * Bluetooth-off dialog, a GPS-off dialog, permission dialogs and a not-supported notice. EventBus
 * events about the connection, device, charger, temperature, remote link and location are relayed
 * on the main thread into package-private hooks that subclasses override. onStart2 replays the
 * state held statically in BleDeviceManager2 through the same hooks. An adapter-state receiver,
 * registered only by the activity constructor, opens or closes the Bluetooth dialog as the radio
 * turns off or on. checkBleReady is the gate callers use before BLE work, and onDestroy removes
 * the receiver, the bus registration and both dialogs.
 */
package com.brirotro.zalnolia.presenter;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.ChargerInfoModel;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.Temperature;

import app.ble2.BleDeviceManager2;
import app.ble2.ConnectionState;
import app.event.ConnectErrorEvent;
import app.event.DeviceLostEvent;
import app.event.LocationChangedEvent;
import app.event.RemoteConnectionEvent;
import app.mvp.DeviceView;
import app.mvp.DevicePresenting;
import pub.devrel.easypermissions.EasyPermissions;
import app.ui.Permissions;
import ui.base.BaseActivity;
import ui.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 设备连接状态的监测
 * 1.connect changed
 * 2.connect error
 * 3.charger changed
 * 4.device changed
 * 5. 蓝牙没有开启的检测
 */

public class DevicePresenter<V extends DeviceView> extends MVPBasePresenter<V> implements DevicePresenting, EasyPermissions.PermissionCallbacks {
    /**
     * Last Bluetooth-off dialog shown; kept so a repeated STATE_OFF can see it is already up, and
     * so STATE_ON or onDestroy can close it.
     */
    private AlertDialog bluetoothDialog;
    /**
     * Last GPS-off dialog; plays the same role for location, and is closed when a
     * LocationChangedEvent reports location on.
     */
    private AlertDialog gpsDialog;

    /**
     * Built from a fragment, the presenter registers no adapter-state receiver, so stateReceiver
     * stays null and the unregister step in onDestroy does nothing.
     */
    public DevicePresenter(BaseFragment fragment) {
        super(fragment);
    }

    /**
     * Registers the adapter-state receiver at once, so Bluetooth-off prompts can appear for an
     * activity even before onCreate; onDestroy undoes this.
     */
    public DevicePresenter(BaseActivity activity) {
        super(activity);
        registerBluetoothReceiver();
    }

    /**
     * The null and showing checks let onDestroy and STATE_ON call this when no dialog was ever
     * shown or it is already closed.
     */
    private void dismissBluetoothDialog(){
        if(bluetoothDialog != null && bluetoothDialog.isShowing()){
            bluetoothDialog.dismiss();
        }
    }

    /**
     * OK on the Bluetooth-off dialog launches the system enable request rather than changing the
     * adapter from here.
     */
    private void onBluetoothOkClicked(DialogInterface dialog, int which){
        requestEnableBluetooth();
    }

    /**
     * 打开系统的设置,去打开 GPS
     */
    private void openLocationSettings(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 1001 keeps this result apart from the 1000 used by the Bluetooth enable
        // request and the permission requests.
        view.startActivityForResult(intent,1001);
    }

    /**
     * Non-null once registered; the null check in registerBluetoothReceiver stops a second call
     * from registering it again.
     */
    private BluetoothStateReceiver stateReceiver;

    private void registerBluetoothReceiver(){
        if(stateReceiver ==null){
            stateReceiver = new BluetoothStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(stateReceiver,filter);
        }
    }

    /**
     * Returns true when location permission is missing and the explanation dialog was shown, so
     * checkBleReady stops there; false means the permission is already held. Allow asks through
     * requestPermissions with code 1000, and a denial comes back in onPermissionsDenied; Not allow
     * only closes the dialog.
     */
    private boolean showLocationPermissionDialog() {
        if (!BleDeviceManager2.hasLocationPermission(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.app_location_permission_title)
                    .setMessage(R.string.app_location_permission_msg)
                    .setPositiveButton(R.string.app_permission_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(R.string.ble_permission_denied_message, 1000, Permissions.locationPermissions);
                        }
                    })
                    .setNegativeButton(R.string.app_permission_not_allow, null)
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Same contract as showLocationPermissionDialog, for the Bluetooth permissions checked from
     * Android 12 (S) on: true means the dialog was shown and the check must stop.
     */
    private boolean showBlePermissionDialog() {
        if (!BleDeviceManager2.hasBluetoothPermission(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.app_ble_permission_title)
                    .setMessage(R.string.app_ble_permission_msg)
                    .setPositiveButton(R.string.app_permission_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(R.string.ble_permission_denied_message, 1000, Permissions.bluetoothPermissions);
                        }
                    })
                    .setNegativeButton(R.string.app_permission_not_allow, null)
                    .show();
            return true;
        }
        return false;
    }

    private void requestEnableBluetooth() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Uses code 1000, the same number the permission requests use.
        view.startActivityForResult(intent,1000);
    }

    /**
     * No-op when the view is gone or a Bluetooth dialog is already up, so repeated STATE_OFF
     * broadcasts or checkBleReady calls yield one dialog.
     */
    private void showBluetoothOffDialog(){
        if (!view.isViewAlive()) {
            return;
        }
        if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.bluetooth_state);
        builder.setMessage(R.string.ble_off);
        builder.setPositiveButton(R.string.ok, (dialog,which) -> onBluetoothOkClicked(dialog,which));
        bluetoothDialog = builder.show();

    }

    /**
     * 只是告诉他, 手机不支持BLE
     */
    private void showBleNotSupportedDialog(){
        // Unlike the Bluetooth-off dialog, no reference or showing check is kept here, so each
        // call opens a new notice.
        if(!view.isViewAlive()){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.bluetooth_state);
        builder.setMessage(R.string.ble_not_support);
        builder.setPositiveButton(R.string.ok,null);
        builder.show();
    }


    @Override
    public void onCreate() {
        // Guarded because EventBus throws when the same subscriber registers twice, and
        // EquipmentPresenter also registers in onStart2.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver goes first so a late STATE_OFF cannot reopen a dialog once they have been
        // dismissed.
        unregisterBluetoothReceiver();
        dismissBluetoothDialog();
        dismissGpsDialog();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void unregisterBluetoothReceiver(){
        if(stateReceiver != null){
            context.unregisterReceiver(stateReceiver);
        }
    }

    @Override
    public void onStart2() {
        super.onStart2();
        // Replays the last known state from BleDeviceManager2's static fields through the hooks,
        // so a view that starts after the events were posted still shows the current connection,
        // charger and device. Temperature is not replayed.
        onConnectStateChanged(BleDeviceManager2.connectionState);
        onChargerInfoChanged(BleDeviceManager2.currentCharger);
        onDeviceInfoChanged(BleDeviceManager2.currentDevice);
    }

    /**
     * These hooks are empty here; subclasses in this package override the ones they need, and both
     * the bus handlers and onStart2 call them.
     */
    void onConnectStateChanged(ConnectionState state) {

    }

    void onDeviceInfoChanged(Device device) {

    }

    void onTemperatureChanged(Temperature temperature) {

    }

    void onChargerInfoChanged(ChargerInfoModel chargerInfo) {

    }

    void onRemoteConnectionChanged(boolean connected) {

    }

    void onConnectError(int errorCode) {

    }

    void onDeviceLost() {

    }

    protected void onLocationChanged(boolean on){
        // true closes any GPS-off dialog, false opens one; the guard in showGpsOffDialog keeps it
        // to one at a time.
        if(on){
            dismissGpsDialog();
        }else{
            showGpsOffDialog();
        }
    }



    /**
     * Every handler runs on the main thread, so the hooks can touch views and dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventConnectState(ConnectionState state) {
        onConnectStateChanged(state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventConnecteError(ConnectErrorEvent event) {
        onConnectError(event.code);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeviceInfo(Device device) {
        onDeviceInfoChanged(device);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTemperature(Temperature temperature) {
        onTemperatureChanged(temperature);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventChargerInfoModel(ChargerInfoModel chargerInfo) {
        onChargerInfoChanged(chargerInfo);
    }

    /**
     * Two handlers share this name; EventBus matches them by parameter type, so
     * RemoteConnectionEvent lands here and DeviceLostEvent in the next one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeviceLost(RemoteConnectionEvent event) {
        onRemoteConnectionChanged(event.connected);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeviceLost(DeviceLostEvent event) {
        onDeviceLost();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLocationChanged(LocationChangedEvent event){
        onLocationChanged(event.enabled);
    }



    //公共接口

    public boolean isBluetoothOn(){
        return BleDeviceManager2.isBluetoothEnabled(context);
    }

    public boolean isBleSupported(){
        return BleDeviceManager2.hasBleFeature(context);
    }

    public boolean isGpsOn(){
        return BleDeviceManager2.isLocationEnabled(context);
    }

    /**
     * 依次检查: ble not support, bluetooth off, 权限 / gps off
     * @return 是否可以正常执行
     */
    @Override
    public boolean checkBleReady(){
        // Stops at the first failing check, shows its dialog and returns false. For example, below
        // S with Bluetooth on but location off, the GPS dialog opens and the permission check is
        // never reached.
        if(!isBleSupported()){
            showBleNotSupportedDialog();
            return false;
        }
        if (!isBluetoothOn()) {
            showBluetoothOffDialog();
            return false;
        }
        // From S on, only the Bluetooth permissions are checked, with no look at location services
        // or location permission. Below S, location must be on and location permission granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (showBlePermissionDialog()) {
                return false;
            }
        }else {
            if (!isGpsOn()) {
                showGpsOffDialog();
                return false;
            }

            if (showLocationPermissionDialog()) {
                return false;
            }
        }
        //这里就是可以正常执行的
        return true;
    }

    public void dismissGpsDialog(){
        if (!view.isViewAlive()) {
            return;
        }
        if (gpsDialog != null && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
        }
    }
    /**
     * Guarded like showBluetoothOffDialog, so repeated location-off events keep a single dialog;
     * OK opens the system location settings.
     */
    public void showGpsOffDialog(){
        if(!view.isViewAlive()){
            return;
        }
        if(gpsDialog != null && gpsDialog.isShowing()){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.bluetooth_state);
        builder.setMessage(R.string.ble_gps_off);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openLocationSettings();
            }
        });

        gpsDialog = builder.show();
    }

    /**
     * Inner class so it can reach the presenter's dialogs; it reacts only to STATE_OFF and
     * STATE_ON and ignores the turning states.
     */
    class BluetoothStateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null && TextUtils.isEmpty(intent.getAction())){
                return;
            }
            String action = intent.getAction();
            switch (action){
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The default 0 matches neither STATE_OFF nor STATE_ON, so an intent without
                    // the extra changes nothing.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,0);
                    switch (state){
                        case BluetoothAdapter.STATE_OFF:
                            //关闭的情况
                            showBluetoothOffDialog();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            dismissBluetoothDialog();
                            break;
                    }
                    break;
            }
        }
    }



    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only code 1000, which both permission dialogs use, leads to the settings dialog built by
        // settingsDialogBuilder with the denial message as its rationale.
        if(requestCode == 1000){
            settingsDialogBuilder().setRationale(R.string.ble_permission_denied_message).build().show();
        }
    }
}
