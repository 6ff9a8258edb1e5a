/*
 * Drives one device through a BloodPressureDevice2 built on a BaseProtocolHandler, exposing
 * connect, disconnect and a set of request methods. Each request except startMeasure hands its
 * device call to waiter.waitFor as a callback, together with the action names that end the wait
 * and a timeout value. When device is null, every request instead reports a 101 error as
 * "error_bp". The ControlHandle forwards to the BaseProtocolHandler. disconnect either removes the
 * device from ActiveDevices or closes the connection.
 */
package app.device.control;

import android.content.Context;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import app.bloodpressure.ActionSink;
import app.bloodpressure.BaseProtocolHandler;
import app.bloodpressure.BloodPressureDevice2;
import app.bloodpressure.DeviceProtocol;
import app.discovery.ActiveDevices;
import app.discovery.DeviceRegistry;
import app.util.LogHelper;
import app.action.ActionCallback;
import app.action.ActionWaiter;
import app.connection.Connection;
import app.connection.DeviceCallback;

/**
 * BP5s 设备控制器
 */
public class Bp5sControl implements Control {

    private BloodPressureDevice2 device;

    private Connection connection;
    private String mac;
    private final String model;
    private ActionSink listener;
    private ActionWaiter waiter;
    private String lastAction = null;
    private DeviceProtocol controller;
    private Context context;

    public Bp5sControl(Context context, Connection connection, String address, String mac,
                       String model, DeviceCallback mCallback, ActionSink l) {
        super();
        this.connection = connection;
        this.context = context;
        this.mac = mac;
        this.model = model;
        this.listener = l;

        // The same BaseProtocolHandler instance is given to the device and kept in controller, so
        // handle calls act on the handler the device itself uses.
        this.controller = new BaseProtocolHandler();
        // The boolean argument is fixed to false for this control.
        this.device = new BloodPressureDevice2(context, connection, address, mac, model,
                listener, mCallback, false, controller);

        this.waiter = new ActionWaiter(mac, model, null);
        DeviceRegistry.getInstance().waiters.put(mac, waiter);
    }

    @Override
    public void connect() {
        device.connect();
    }

    @Override
    public void disconnect() {
        LogHelper.info("Bp5sControl","bp5control disconnect");
        // If ActiveDevices holds an entry for this MAC and model, disconnect only removes that
        // entry and skips Connection.disconnect. The connection is closed directly only when no
        // entry exists.
        if (ActiveDevices.getInstance().contains(mac, model)) {
            ActiveDevices.getInstance().remove(mac, model);
        } else {
            connection.disconnect(mac);
        }
    }

    /**
     * Reports {"error":101,"description":"Invalid state."} as "error_bp", the same action name
     * that every waitFor list below includes.
     */
    private void reportInvalidState() {
        JSONObject object = new JSONObject();
        try {
            object.put("error", 101);
            object.put("description", "Invalid state.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onAction(mac, model, "error_bp", object.toString());
    }

    public ControlHandle getHandle() {
        return handle;
    }

    /**
     * The handle forwards to the shared BaseProtocolHandler; only isReady looks at device,
     * returning false when it is null.
     */
    private ControlHandle handle = new ControlHandle() {
        @Override
        public void start() {
            controller.start();
        }

        @Override
        public boolean isReady() {
            return device != null && controller.isReady(mac);
        }

        @Override
        public void setState(boolean measuring) {
            controller.setState(mac, measuring);
        }
    };

    /**
     * startMeasure calls the device directly instead of going through the waiter, so it names no
     * ending actions and no timeout.
     */
    public void startMeasure() {
        if (device != null) {
            device.startMeasure();
        } else {
            reportInvalidState();
        }
    }

    public void showHistoricalData() {
        if (device != null) {
            // The wait ends on history data, a BP error or a communication timeout action, with a
            // timeout value of 4500 passed to the waiter.
            waiter.waitFor(Arrays.asList("historicaldata_bp", "error_bp", "action_communication_timeout"), 4500, new ActionCallback() {
                @Override
                public void execute() {
                    // The flag must be set before readMemory because showOfflineNum calls the same
                    // readMemory with readingHistory false; the flag is all that separates the two
                    // requests, and both set index 1 first.
                    device.readingHistory = true;
                    device.setIndex(1);
                    device.readMemory();
                }
            });
        } else {
            reportInvalidState();
        }
    }

    public void showOfflineNum() {
        if (device != null) {
            // Same readMemory path as showHistoricalData, but the flag is false and the expected
            // result action is "offlinenum".
            waiter.waitFor(Arrays.asList("offlinenum", "error_bp", "action_communication_timeout"), 4500, new ActionCallback() {
                @Override
                public void execute() {
                    device.readingHistory = false;
                    device.setIndex(1);
                    device.readMemory();
                }
            });
        } else {
            reportInvalidState();
        }
    }

    public void deleteAllMemory() {
        if (device != null) {
            // The wait ends on "action_delete_all_memory_success", an error or a timeout action.
            waiter.waitFor(Arrays.asList("action_delete_all_memory_success", "error_bp", "action_communication_timeout"), 4500, new ActionCallback() {
                @Override
                public void execute() {
                    device.deleteMemoryData();
                }
            });
        } else {
            reportInvalidState();
        }
    }

    public void setMode(final int mode) {
        if (device != null) {
            waiter.waitFor(Arrays.asList("action_set_mode", "error_bp", "action_communication_timeout"), 4500, new ActionCallback() {
                @Override
                public void execute() {
                    // Only 0 and 1 send a command: 0 turns offline data off and 1 turns it on. Any
                    // other mode runs the callback without calling the device, while the wait
                    // keeps the same actions and timeout.
                    switch (mode) {
                        case 0:
                            device.setOfflineDataOpen(false);
                            break;
                        case 1:
                            device.setOfflineDataOpen(true);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            reportInvalidState();
        }
    }

    public void showUnitDisplay(final int unit) {
        if (device != null) {
            waiter.waitFor(Arrays.asList("action_show_unit_display", "error_bp", "action_communication_timeout"), 4500, new ActionCallback() {
                @Override
                public void execute() {
                    // unit is forwarded to the device without a range check.
                    device.setUnitDisplay(unit);
                }
            });
        } else {
            reportInvalidState();
        }
    }

    public void showBattery() {
        if (device != null) {
            waiter.waitFor(Arrays.asList("battery_bp", "error_bp", "action_communication_timeout"), 4500, new ActionCallback() {
                @Override
                public void execute() {
                    device.requestBattery();
                }
            });
        } else {
            reportInvalidState();
        }
    }

    public void showFunctionInfo() {
        if (device != null) {
            waiter.waitFor(Arrays.asList("function_info_bp", "error_bp", "action_communication_timeout"), 4500, new ActionCallback() {
                @Override
                public void execute() {
                    device.requestFunctionInfo();
                }
            });
        } else {
            reportInvalidState();
        }
    }

    public void showOnlineResult() {
        if (device != null) {
            // A timeout value of -1 is passed here instead of 4500, and "interrupted_bp" and
            // "stop" end the wait as well as the result.
            waiter.waitFor(Arrays.asList("online_result_bp", "interrupted_bp", "stop", "error_bp", "action_communication_timeout"), -1, new ActionCallback() {
                @Override
                public void execute() {
                    device.requestOnlineResult();
                }
            });
        } else {
            reportInvalidState();
        }
    }
}
