/*
 * Static helpers that start a reconnect to the saved device and run connect, disconnect and
 * command sends on background threads through ThreadHelper. autoConnect2 checks three things in
 * order: the phone's Bluetooth adapter is on, ConnectConfig reports a bound device, and a MAC
 * address is stored. At the first failing check it logs a warning, calls
 * DeviceEventDispatcher.notifyConnected and returns without connecting. Only when all three pass
 * does BleManager.connect run.
 */
package app.connect;

import ble.BleManager;
import ble.BleServiceManager;
import config.AppConstants;
import config.ConnectConfig;
import device.BleDevice;
import threading.ThreadHelper;
import logging.Logger;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import app.callback2.DeviceEventDispatcher;

/**
 * 自动重连
 */
public class AutoConnector {

    /**
     * 自动重连
     */
    public static void autoConnect2() {

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Logger.warn(AppConstants.TAG, "[autoConnect()] phone bluetooth switch is closed.");
            DeviceEventDispatcher.notifyConnected();
            return;
        }

        boolean isBond = isBound();
        if (!isBond) {
            Logger.warn(AppConstants.TAG, "[autoConnect()] failed, is not bind!");
            DeviceEventDispatcher.notifyConnected();
            return;
        }

        // An empty or null address counts as missing, so no connect is attempted with it.
        String macAddress = getMacAddress();
        if (TextUtils.isEmpty(macAddress)) {
            DeviceEventDispatcher.notifyConnected();
            Logger.warn(AppConstants.TAG, "[autoConnect()] failed, mac address is empty");
            return;
        }

        // The connect runs on a background thread, so autoConnect2 returns before any connection
        // exists.
        ThreadHelper.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // The address is read from ConnectConfig again when the task runs, not taken from
                // the value checked above.
                BleManager.getInstance().connect(getMacAddress());
            }
        });
    }


    public static void disconnect() {
        ThreadHelper.runOnBackground(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().disconnect();
            }
        });
    }

    public static void sendCommand(final BleDevice device) {
        ThreadHelper.runOnBackground(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().sendCommand(device);
            }
        });
    }


    public static String getMacAddress() {
        return ConnectConfig.getInstance().getMacAddress();
    }

    public static boolean isBound() {
        return ConnectConfig.getInstance().isBound();
    }


    /**
     * Unlike the other actions, release calls BleServiceManager directly on the calling thread.
     */
    public static void release() {
        BleServiceManager.getInstance().release();
    }

}
