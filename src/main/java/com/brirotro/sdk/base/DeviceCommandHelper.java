/*
 * Turns client command requests into RealCommand objects and hands them to the DeviceHub
 * singleton. The public execute methods first give VitalHelper.handleRequest the request; only
 * unhandled requests reach the hub. The internalExecute methods skip VitalHelper and add an
 * "internal" flag to the request's params before executing. Commands for a device and request are
 * built by a CommandFactory chosen once, when the singleton is created.
 */
package com.brirotro.sdk.base;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.vv330.helper.VitalHelper;
import com.brirotro.sdk.model.Device;

import java.lang.reflect.Constructor;

public class DeviceCommandHelper {

    private DeviceHub mDeviceHub;
    private CommandFactory mCommandFactory;

    private DeviceCommandHelper() {
        try {
            // Loads the factory class by name at runtime; any Throwable, including a missing class
            // or failed cast, falls back to the base CommandFactory.
            Class<?> factoryClass = Class.forName("com.brirotro.sdk.command.EngineerFactory");
            Constructor<?> factoryConstructor = factoryClass.getConstructor();
            mCommandFactory = (CommandFactory) factoryConstructor.newInstance();
        } catch (Throwable e) {
            mCommandFactory = new CommandFactory();
        }
        mDeviceHub = DeviceHub.getInstance();
    }

    private void realExecute(RealCommand command, boolean internal) {
        if (internal) {
            // If the request or its params cannot be read, the error is only logged and the
            // command still executes without the flag.
            try {
                CommandRequest request = command.getRequest();
                request.getParams().put("internal", internal);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        this.mDeviceHub.execute(command);
    }

    public void execute(RealCommand command) {
        boolean handled = VitalHelper.handleRequest(command);
        if (handled) {
            return;
        }
        realExecute(command, false);
    }

    public void internalExecute(RealCommand command) {
        realExecute(command, true);
    }

    private void realExecute(Device device, CommandRequest request, Callback callback, boolean internal) {
        // The request keeps the caller's device, while the factory below receives the hub's own
        // record of it from getSDKDevice.
        request.setDevice(device);
        if (request.isLoggable()) {
            LogUtils.i("VitalClient#realExecute(" + device + ", " + request + ")");
        }
        Device sdkDevice = VitalClient.getInstance().getSDKDevice(device);
        RealCommand command = mCommandFactory.createCommand(sdkDevice, request, callback);

        // A null command means the factory has no command for this request; the callback, if any,
        // gets error 4024 and nothing reaches the hub.
        if (command == null) {
            if (callback != null) {
                callback.onError(4024, "unsupported command");
            }
            LogUtils.w("VitalClient.realExecute: null call, request = " + request);
            return;
        }
        realExecute(command, internal);
    }


    public void execute(Device device, CommandRequest request, Callback callback) {
        boolean handled = VitalHelper.handleRequest(device, request, callback);
        if (handled) {
            return;
        }
        realExecute(device, request, callback, false);
    }

    public void internalExecute(Device device, CommandRequest request, Callback callback) {
        realExecute(device, request, callback, true);
    }

    /**
     * The holder class is initialised on first getInstance call, so the reflective factory lookup
     * runs once, lazily, with the JVM's class-initialisation locking.
     */
    private static class SingletonHolder {
        private static final DeviceCommandHelper INSTANCE = new DeviceCommandHelper();
    }

    public static DeviceCommandHelper getInstance() {
        return DeviceCommandHelper.SingletonHolder.INSTANCE;
    }
}
