/*
 * Sends user, history, battery and settings commands to one device through an Hs2sInstructionSet.
 * Each command method first checks the user id where one is given. It then hands a callback to the
 * shared ActionWaiter together with the events that answer it and a 4500L limit, so the
 * instruction is sent from inside session.await rather than directly. The two user-info commands
 * also read the hardware version from DeviceRegistry to choose between the extended and the plain
 * instruction. A ControlHandle exposes start, readiness and connection state to outside code.
 */
package app.device.control;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.regex.Pattern;

import app.action.ActionCallback;
import app.action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.Hs2sInstructionSet;
import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;
import app.util.LogHelper;

public class Bg1sControl implements Control {
    private Context context;
    /**
     * Built once in the constructor; every command method still tests it for null before queuing
     * work and returns silently if it is null.
     */
    private Hs2sInstructionSet controller;
    private final String deviceType;
    private Connection connection = null;
    /**
     * Refreshed from the device info JSON by createOrUpdateUserInfo and specifyUsers. It starts as
     * null, which selects the plain commands, and keeps its previous value when the JSON has no
     * "hardwareversion" entry.
     */
    private String hardwareVersion = null;
    private String deviceId = null;
    private ActionSink listener = null;
    /**
     * Registered in DeviceRegistry under deviceId with a null third argument, where several other
     * controls pass an error event name.
     */
    private ActionWaiter session = null;
    /**
     * start and setState call the controller without a null check, while isReady reports false
     * when the controller is missing.
     */
    private ControlHandle proxy = new ControlHandle() {
        @Override // app.device.control.ControlHandle
        public void start() {
            Bg1sControl.this.controller.start();
        }

        @Override // app.device.control.ControlHandle
        public boolean isReady() {
            return Bg1sControl.this.controller != null && Bg1sControl.this.controller.isReady(Bg1sControl.this.deviceId);
        }

        @Override // app.device.control.ControlHandle
        public void setState(boolean connectState) {
            Bg1sControl.this.controller.setState(Bg1sControl.this.deviceId, connectState);
        }
    };

    /**
     * The ActionSink and DeviceCallback arrive in the opposite order from the one
     * Hs2sInstructionSet takes; pech is handed over unchanged as its first argument.
     */
    public Bg1sControl(Context context, Connection connection, String pech, String deviceId, String deviceType, ActionSink listener, DeviceCallback DeviceCallback) {
        this.deviceType = deviceType;
        this.context = context;
        this.deviceId = deviceId;
        this.connection = connection;
        this.listener = listener;
        this.controller = new Hs2sInstructionSet(pech, connection, context, deviceId, deviceType, DeviceCallback, listener);
        this.session = new ActionWaiter(deviceId, deviceType, null);
        DeviceRegistry.getInstance().actionWaiters.put(deviceId, this.session);
    }

    /**
     * Returns false after reporting action_error with error_num 1 when the id is not exactly 16
     * characters, for example a 15-character id. A null id throws NullPointerException. If
     * building the JSON report fails, it returns true and the command goes ahead.
     */
    private boolean checkIdLength(String userid) {
        if (userid.length() != 16) {
            JSONObject result = new JSONObject();
            try {
                result.put("error_num", 1);
                result.put("describe", "Error,the length of ID must be 16.");
                this.listener.report(this.deviceId, this.deviceType, "action_error", result.toString());
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return true;
            }
        }
        return true;
    }

    // 1 for firmware 6.0.0 and later, -1 for older or unrecognised versions
    private int compareFirmware(String hardwareVersion) {
        Pattern pattern = Pattern.compile("\\d\\.\\d\\.\\d");
        // find() accepts the pattern anywhere in the string, so only the first three dot-separated
        // parts are parsed; a part that is not a plain integer makes parseInt throw
        // NumberFormatException.
        if (hardwareVersion != null && pattern.matcher(hardwareVersion).find()) {
            String[] split = hardwareVersion.split("\\.");
            LogHelper.info("Bg1sControl", "checkFirmware: " + hardwareVersion);
            // Weights the parts as hundreds, tens and ones: "6.0.0" gives 600 and returns 1, while
            // "5.9.9" gives 599 and returns -1.
            int version = (Integer.parseInt(split[0]) * 100) + (Integer.parseInt(split[1]) * 10) + Integer.parseInt(split[2]);
            if (version < 600) {
                return -1;
            }
            return 1;
        }
        return -1;
    }

    @Override // app.device.control.Control
    public void connect() {
        // Starts certification rather than opening a link; with no controller it does nothing.
        Hs2sInstructionSet hs2sInstructionSet = this.controller;
        if (hs2sInstructionSet != null) {
            hs2sInstructionSet.requestCertification();
        }
    }

    @Override // app.device.control.Control
    public void disconnect() {
        Connection connection = this.connection;
        if (connection != null) {
            connection.disconnect(this.deviceId);
        }
    }

    /**
     * Validates the id, refreshes hardwareVersion, then queues the send. Firmware 6.0.0 or later
     * gets the extended command with a trailing 1; older or unknown firmware gets the plain one.
     */
    public void createOrUpdateUserInfo(String userid, final float height, final int weight, final int sex, final int age, final int age2, final int careMode) {
        if (!checkIdLength(userid)) {
            return;
        }
        // Read again on every call rather than cached; a JSONException is only printed and leaves
        // hardwareVersion as it was.
        String deviceInfo = DeviceRegistry.getInstance().getDeviceInfoJson(this.deviceId);
        try {
            this.hardwareVersion = new JSONObject(deviceInfo).getString("hardwareversion");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (this.controller != null) {
            // Each command lists its own reply event first, followed by the shared action_error
            // and action_communication_timeout events.
            String[] event = {"action_create_or_update_user_info", "action_error", "action_communication_timeout"};
            this.session.await(Arrays.asList(event), 4500L, new ActionCallback() {
                @Override // app.action.ActionCallback
                public void execute() {
                    // hardwareVersion is read when execute() runs, so if another user-info call
                    // has refreshed the field by then, that newer value decides the branch.
                    if (Bg1sControl.this.compareFirmware(Bg1sControl.this.hardwareVersion) > 0) {
                        Bg1sControl.this.controller.sendMeasureSettingsExtended(userid, height, weight, sex, age, age2, careMode, 1);
                    } else {
                        Bg1sControl.this.controller.sendMeasureSettings(userid, height, weight, sex, age, age2, careMode);
                    }
                }
            });
        }
    }

    /**
     * Follows the same pattern as the other id-based commands: a bad id reports action_error and
     * nothing is queued.
     */
    public void deleteHistoryData(String userid) {
        if (!checkIdLength(userid)) {
            return;
        }
        if (this.controller != null) {
            String[] event = {"action_delete_history_data", "action_error", "action_communication_timeout"};
            this.session.await(Arrays.asList(event), 4500L, new ActionCallback() {
                @Override // app.action.ActionCallback
                public void execute() {
                    Bg1sControl.this.controller.deleteHistoryData(userid);
                }
            });
        }
    }

    public void deleteUserInfo(String userid) {
        if (!checkIdLength(userid)) {
            return;
        }
        if (this.controller != null) {
            String[] event = {"action_delete_user_info", "action_error", "action_communication_timeout"};
            this.session.await(Arrays.asList(event), 4500L, new ActionCallback() {
                @Override // app.action.ActionCallback
                public void execute() {
                    Bg1sControl.this.controller.deleteUser(userid);
                }
            });
        }
    }

    /**
     * Has no id check and waits on battery_hs instead of an action_ event name.
     */
    public void getBattery() {
        if (this.controller != null) {
            String[] event = {"battery_hs", "action_error", "action_communication_timeout"};
            this.session.await(Arrays.asList(event), 4500L, new ActionCallback() {
                @Override // app.action.ActionCallback
                public void execute() {
                    Bg1sControl.this.controller.requestBattery();
                }
            });
        }
    }

    public void getDeviceInfo() {
        if (this.controller != null) {
            String[] event = {"action_get_device_info", "action_error", "action_communication_timeout"};
            this.session.await(Arrays.asList(event), 4500L, new ActionCallback() {
                @Override // app.action.ActionCallback
                public void execute() {
                    Bg1sControl.this.controller.requestDeviceInfo();
                }
            });
        }
    }

    /**
     * Returns the registry's JSON directly, without queuing anything or contacting the device.
     */
    public String getDeviceData() {
        return DeviceRegistry.getInstance().getDeviceInfoJson(this.deviceId);
    }

    public void getHistoryData(String userid) {
        if (!checkIdLength(userid)) {
            return;
        }
        if (this.controller != null) {
            String[] event = {"action_history_data", "action_error", "action_communication_timeout"};
            this.session.await(Arrays.asList(event), 4500L, new ActionCallback() {
                @Override // app.action.ActionCallback
                public void execute() {
                    Bg1sControl.this.controller.requestOfflineDataWithKey(userid);
                }
            });
        }
    }

    /**
     * The keys go to createUsers with no length checks; when called with no arguments, key is an
     * empty array.
     */
    public void getHistoryDataNum(final String... key) {
        if (this.controller != null) {
            String[] event = {"action_history_data_num", "action_error", "action_communication_timeout"};
            this.session.await(Arrays.asList(event), 4500L, new ActionCallback() {
                @Override // app.action.ActionCallback
                public void execute() {
                    Bg1sControl.this.controller.createUsers(key);
                }
            });
        }
    }

    public ControlHandle getProxy() {
        return this.proxy;
    }

    public void getUserInfo() {
        if (this.controller != null) {
            String[] event = {"action_get_user_info", "action_error", "action_communication_timeout"};
            this.session.await(Arrays.asList(event), 4500L, new ActionCallback() {
                @Override // app.action.ActionCallback
                public void execute() {
                    Bg1sControl.this.controller.requestUserInfo();
                }
            });
        }
    }

    public void restoreFactorySettings() {
        if (this.controller != null) {
            String[] event = {"action_restore_factory_settings", "action_error", "action_communication_timeout"};
            this.session.await(Arrays.asList(event), 4500L, new ActionCallback() {
                @Override // app.action.ActionCallback
                public void execute() {
                    Bg1sControl.this.controller.requestRestoreFactory();
                }
            });
        }
    }

    /**
     * unit is passed to the controller as given, with no range check here.
     */
    public void setUnit(final int unit) {
        if (this.controller != null) {
            String[] event = {"action_set_unit_success", "action_error", "action_communication_timeout"};
            this.session.await(Arrays.asList(event), 4500L, new ActionCallback() {
                @Override // app.action.ActionCallback
                public void execute() {
                    Bg1sControl.this.controller.setUnit(unit);
                }
            });
        }
    }

    /**
     * Mirrors createOrUpdateUserInfo, but waits on action_specify_users and sends the
     * sendUserMeasure variants.
     */
    public void specifyUsers(String id, final float height, final int weight, final int sex, final int age, final int age2, final int careMode) {
        if (!checkIdLength(id)) {
            return;
        }
        String deviceInfo = DeviceRegistry.getInstance().getDeviceInfoJson(this.deviceId);
        try {
            this.hardwareVersion = new JSONObject(deviceInfo).getString("hardwareversion");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (this.controller != null) {
            String[] event = {"action_specify_users", "action_error", "action_communication_timeout"};
            this.session.await(Arrays.asList(event), 4500L, new ActionCallback() {
                @Override // app.action.ActionCallback
                public void execute() {
                    if (Bg1sControl.this.compareFirmware(Bg1sControl.this.hardwareVersion) > 0) {
                        Bg1sControl.this.controller.sendUserMeasureExtended(id, height, weight, sex, age, age2, careMode, 1);
                    } else {
                        Bg1sControl.this.controller.sendUserMeasure(id, height, weight, sex, age, age2, careMode);
                    }
                }
            });
        }
    }
}
