/*
 * Runs a BLE session through a fixed queue of steps: read device information, enable
 * notifications, write the current time, request status, then wait for disconnect, where the
 * connection is reported as successful. The read and enable steps advance from
 * onCharacteristicDone, while the time and status steps set stepWritePending and advance 800 ms
 * after their write completes, through SyncStepTask. Each notification is parsed into a Packet,
 * and measurement results are acknowledged with a Response setting; those stamped after the
 * session start that carry user number 0 are given the user last reported by a DeviceInfo record.
 * Setting commands are accepted only in the waiting step and are all written as data. onStart must
 * run first, because it creates the command map and the queue.
 */
package device.bpm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.ble.BleDeviceInfo;
import app.ble.ConnectState;
import app.ble.RecordParser;
import app.ble.Result;
import app.ble.util.BleDevice;
import app.ble.util.CharacteristicEvent;
import app.ble.util.ConnectOptions;
import app.ble.util.GattState;
import app.ble.util.ManagerConfig;
import app.ble.util.ManagerEvent;
import app.ble.util.WriteResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;

import device.protocol.CommandCode;
import device.protocol.ConfigResponse;
import device.protocol.ConfigSetting;
import device.protocol.ConfigType;
import device.protocol.DeviceInfo;
import device.protocol.MeasurementData;

import manager.ActionItem;
import manager.BaseDeviceManager;
import manager.BleUuids;
import manager.DeviceAction;
import setting.SettingCommand;
import logging.LogLevel;
import app.ble.tool.ByteUtils2;

public class SyncDeviceManager extends BaseDeviceManager {

    /**
     * Maps a two-digit hex command code to the caller's key; onSettingCommand fills it and
     * handleConfirm empties it.
     */
    private Map<String, String> pendingCommands;

    /**
     * Seconds since the epoch at init; a measurement with a later timestamp may be given the
     * stored userId.
     */
    private long startTimeSec;
    /**
     * Current user from the latest DeviceInfo record, and zero until one arrives.
     */
    private int userId;
    /**
     * Set when the WRITE_UTC_TIME or GET_STATUS step writes its own command, cleared when that
     * step is advanced.
     */
    private boolean stepWritePending;

    @Override
    protected String getDeviceName() {
        return null;
    }

    @Override
    protected boolean acceptsData(UUID parentUuid, int flag, byte[] scanData) {
        return true;
    }

    @Override
    protected boolean acceptsStatus(int status) {
        return true;
    }

    @Override
    public void init(Context context, Handler services, ManagerConfig cfg) {
        super.init(context, services, cfg);
        // Integer division truncates to whole seconds; for example, 5,000,999 ms gives 5000.
        startTimeSec=System.currentTimeMillis()/1000L;
    }

    @Override
    protected void onCharacteristicDone(CharacteristicEvent type, UUID parentUuid, UUID childUuid) {

        if (CharacteristicEvent.ReadDone == type) {

            // A finished read advances only the read step, but deviceInfo is forwarded after each
            // finished read.
            if (currentAction == DeviceAction.READ_DEVICE_INFO) {
                dispatchAction(nextAction());
            }

            dispatchData(deviceInfo);

        } else if (CharacteristicEvent.EnableDone == type) {
            characteristicEnabled = true;

            if (currentAction == DeviceAction.ENABLE_CHARACTERISTIC) {
                dispatchAction(nextAction());
            }

            // An enable is confirmed only in the waiting step, and handleConfirm returns at once
            // when nothing is pending.
            if (currentAction != DeviceAction.WAITING_FOR_DISCONNECT) {
                return;
            }

            handleConfirm(CharacteristicEvent.EnableCharacteristic.getCode(), true);
        } else if (CharacteristicEvent.DisableDone == type) {
            characteristicEnabled = false;

            // A finished disable is confirmed in any step; with nothing pending, handleConfirm
            // returns at once.
            handleConfirm(CharacteristicEvent.DisableCharacteristic.getCode(), true);
        }
    }

    @Override
    protected void onNotify(UUID parentUuid, UUID childUuid, byte[] rawData) {

        Packet packet = new Packet(rawData);
        // Frames that Packet cannot decode are logged in hex and dropped, so dispatchData never
        // receives null.
        if (null == packet.getData()) {
            String error = "failed to parse bpm packet,undefined=" + ByteUtils2.toHexString(packet.getRawData());
            log(createLog(macAddress, error, LogLevel.Warning_Message, null, true));
            return;
        }

        RecordParser measurementData = packet.getData();

        if (measurementData.getType() == CommandCode.MeasurementResults.getCode()) {
            // Measurement results are acknowledged by writing a Response setting before the record
            // is forwarded.
            ConfigSetting configSetting=new ConfigSetting(ConfigType.Response);

            writeCommand(configSetting.getOpCode(),configSetting.encode(), configSetting.getKey());

            if(measurementData instanceof MeasurementData){
                MeasurementData data=(MeasurementData)measurementData;
                String msg=String.format("#Data.User=%d,Utc=%d,Time=%d",data.getUserNumber(),measurementData.getTimestamp(),startTimeSec);
                log(createLog(macAddress, msg, LogLevel.Warning_Message, null, true));
                // Only a record stamped after startTimeSec with user number 0 takes the stored
                // userId. Example: with startTimeSec 5000 and userId 2, a record at 5100 with user
                // 0 is forwarded as user 2, while a record at 4900 keeps user 0.
                if(measurementData.getTimestamp()>startTimeSec){
                    if(data.getUserNumber()==0) {
                        data.setUserNumber(this.userId);
                    }
                }
            }
        }

        if (measurementData instanceof ConfigResponse) {

            ConfigResponse response = (ConfigResponse) measurementData;
        } else if (measurementData instanceof DeviceInfo) {

            // 设备信息包:记录设备当前用户

            DeviceInfo info = (DeviceInfo) measurementData;
            this.userId = info.getCurrentUser();

            String msg="#Device.User="+this.userId+"; Mac="+macAddress;
            log(createLog(macAddress, msg, LogLevel.Warning_Message, null, true));
        }

        // Every decoded record is forwarded here, after any acknowledgement and user change above.
        dispatchData(measurementData);
    }

    @Override
    protected void onMessage(Message message) {
    }

    @Override
    protected void onRead(UUID parentUuid, UUID childUuid, byte[] data) {
        // Reads from the device information service are stored, except the excluded
        // characteristic, and every read then starts the next queued command.
        if (BleUuids.DEVICE_INFO_SERVICE.equals(parentUuid)) {
            if (childUuid != null && !childUuid.equals(BleUuids.INFO_EXCLUDED_CHARACTERISTIC)) {
                handleDeviceInfoRead(parentUuid, childUuid, data);
            }


        }

        executeNextCommand();
    }

    @Override
    protected void onWriteDone(UUID parentUuid, UUID childUuid, byte[] value, WriteResult state) {

        // One result per key, sent when the completed write is the last part, with index equal to
        // total.
        if (state != null && state.isSuccess()) {
            if (state.getIndex() == state.getTotal()) {
                pushResult(macAddress, state.getKey(), true, Result.Success);
            }
        }

        executeNextCommand();

        // These steps advance 800 ms after their own write completes. The read and enable steps
        // advance from onCharacteristicDone.
        if (stepWritePending && (currentAction == DeviceAction.WRITE_UTC_TIME || currentAction == DeviceAction.GET_STATUS)) {
            stepWritePending = false;
            handler.postDelayed(new SyncStepTask(this), 800);
        }
    }

    @Override
    protected void onGattEvent(BluetoothGatt gatt, int eventType, int gattStatus) {

    }

    @Override
    protected void onSettingCommand(SettingCommand command) {


        if (command == null) {
            log(createLog(macAddress, "failed to send setting cmd,no data.", LogLevel.Warning_Message, null, true));
            return;
        }

        // 仅在等待断开状态允许发送配置指令

        if (currentAction != DeviceAction.WAITING_FOR_DISCONNECT) {
            String error = "failed to send setting cmd,state error." + currentAction;
            log(createLog(macAddress, error, LogLevel.Warning_Message, null, true));
            pushResult(macAddress, command.getKey(), false, Result.ManagerStateError);
            return;
        }

        // Formatted as in handleConfirm, so code 10 is stored as "0A".
        String cmdValueHex = String.format("%02X", command.getCmd());
        pendingCommands.put(cmdValueHex, command.getKey());

        // 直接调用writeCommand写入配置数据

        writeCommand(command.getCmd(), command.getData(), command.getKey());
    }

    /**
     * Reports the stored key for a confirmed command code and removes it, so each key is reported
     * at most once; an unknown code only logs with Key=null.
     */
    private void handleConfirm(int type, boolean isOk) {

        if (pendingCommands == null || pendingCommands.size() == 0) {
            return;
        }

        String cmdValueHex = String.format("%02X", type);
        String key = pendingCommands.remove(cmdValueHex);
        String log = "#PushConfirm.Cmd=" + cmdValueHex + "; Key=" + key + "; State=" + isOk;
        log(createLog(macAddress, log, LogLevel.Warning_Message, null, true));

        if (key == null) {
            return;
        }

        if (isOk) {
            pushResult(macAddress, key, true, Result.Success);
        } else {
            pushResult(macAddress, key, false, Result.DeviceUnsupported);
        }
    }

    private void writeCommand(int type, byte[] value, String key) {
        // Null or empty data is dropped with no log and no result.
        if (value == null || value.length == 0) {
            return;
        }

        writeCommandLocked(type, value, BleUuids.WRITE_SERVICE, BleUuids.WRITE_CHARACTERISTIC, key);
    }

    @SuppressLint("InlinedApi")
    private synchronized void writeCommandLocked(int type, byte[] value, UUID pUUID, UUID cUuid, String key) {
        if (value == null || value.length == 0) {
            log(createLog(macAddress, "#OnCommandWrite.Failed = No Data!", LogLevel.Warning_Message, null, true));
            return;
        }

        addWriteCommand(value, pUUID, cUuid, 1, type, key);
        executeNextCommand();
    }

    private void handleConnectState(ConnectState cmd) {
        // Only these four states are turned into a GattState, through their shared code; any other
        // state is ignored.
        if (ConnectState.ConnectSuccess == cmd || ConnectState.Disconnect == cmd
                || ConnectState.ConnectFailure == cmd || ConnectState.Connecting == cmd) {

            int code = cmd.getCode();
            GattState state = GattState.fromCode(code);
            updateConnectState(state);
        }
    }

    /**
     * Package-private and final so SyncStepTask can call it. It starts each step's work but never
     * changes currentAction.
     */
    final void dispatchAction(DeviceAction action) {

        if (action == null) {
            String error = "failed to handle msg action,is null.";
            log(createLog(macAddress, error, LogLevel.Warning_Message, null, true));
            return;
        }

        if (action == DeviceAction.READ_DEVICE_INFO) {
            List<String> result = new ArrayList<String>();
            result.add("2A23");
            readCharacteristics(result);
        } else if (action == DeviceAction.ENABLE_CHARACTERISTIC) {
            enableCharacteristic(null, gattProfile.getNotifyCharacteristic());
        } else if (action == DeviceAction.WRITE_UTC_TIME) {

            // Both setup writes pass a null key and rely on stepWritePending and onWriteDone to
            // move to the next step.
            ConfigSetting configSetting=new ConfigSetting(ConfigType.TimeSync);
            stepWritePending = true;
            writeCommand(configSetting.getOpCode(),configSetting.encode(), null);
        }
        else if (action == DeviceAction.GET_STATUS) {

            stepWritePending = true;
            ConfigSetting configSetting=new ConfigSetting(ConfigType.StatusSync);
            writeCommand(configSetting.getOpCode(),configSetting.encode(), null);
        }
        else if (action == DeviceAction.GET_HISTORY_DATA) {

            // Writes the same StatusSync setting as GET_STATUS but leaves stepWritePending unset,
            // and onWriteDone does not advance this action.
            ConfigSetting configSetting=new ConfigSetting(ConfigType.StatusSync);
            writeCommand(configSetting.getOpCode(),configSetting.encode(), null);
        }
        else if (action == DeviceAction.WAITING_FOR_DISCONNECT) {
            // Reaching the waiting step reports the connection as successful, after the time and
            // status writes.
            handleConnectState(ConnectState.ConnectSuccess);
        } else {

            String error = "failed to handle msg action,undefined=" + action;
            log(createLog(macAddress, error, LogLevel.Warning_Message, null, true));
        }
    }

    /**
     * The order of the add calls, not of the declarations, sets the steps: read, enable, time,
     * status, wait.
     */
    private Queue<ActionItem> buildActionQueue() {

        Queue<ActionItem> itemQueue = new LinkedList<ActionItem>();
        ActionItem readDevice=new ActionItem(DeviceAction.READ_DEVICE_INFO);
        ActionItem enableEvent=new ActionItem(DeviceAction.ENABLE_CHARACTERISTIC);
        ActionItem syncStatus=new ActionItem(DeviceAction.GET_STATUS);
        ActionItem writeUtcTime=new ActionItem(DeviceAction.WRITE_UTC_TIME);
        ActionItem waitDisconnect=new ActionItem(DeviceAction.WAITING_FOR_DISCONNECT);
        itemQueue.add(readDevice);
        itemQueue.add(enableEvent);
        itemQueue.add(writeUtcTime);
        itemQueue.add(syncStatus);
        itemQueue.add(waitDisconnect);
        return itemQueue;
    }

    @Override
    public void onConnectionState(int state) {
        super.onConnectionState(state);
    }

    @Override
    public void onStart(BleDevice device, ConnectOptions data, int type) {
        super.onStart(device, data, type);

        // State from any earlier session is reset: deviceInfo comes from the new device, the
        // enabled flag is cleared and pending keys are dropped.
        deviceInfo = device.getDeviceInfo();
        characteristicEnabled = false;

        pendingCommands = new ConcurrentSkipListMap<String, String>();

        actionQueue = buildActionQueue();
        // The first step is taken off the queue here, leaving four steps in it.
        currentItem = actionQueue.remove();
        this.currentAction = currentItem.getAction();

        dispatchAction(this.currentAction);
    }

    @Override
    public void onEvent(ManagerEvent event) {
        super.onEvent(event);
    }
}
