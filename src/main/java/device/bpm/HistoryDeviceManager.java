/*
 * Drives one BLE device session through a fixed queue of steps: read device information, enable
 * the notify characteristic, then wait in WAITING_FOR_DISCONNECT, where the connection is reported
 * as successful. onStart builds the queue and dispatches the first step, and characteristic
 * completions in onCharacteristicDone advance the steps through nextAction and dispatchAction.
 * Each notification is parsed into a Packet, and any decoded record is forwarded with
 * dispatchData. Setting commands are taken only in the waiting step, and their keys wait in
 * pendingCommands, keyed by the two-digit hex command code, until handleConfirm reports them.
 * onStart must run first, because it creates pendingCommands and the queue.
 */
package device.bpm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.ble.BleDeviceInfo;
import app.ble.ConnectState;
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

import manager.ActionItem;
import manager.BaseDeviceManager;
import manager.BleUuids;
import manager.DeviceAction;
import setting.SettingCommand;
import logging.LogLevel;

public class HistoryDeviceManager extends BaseDeviceManager {

    /**
     * Maps a command code, written as two uppercase hex digits, to the caller's result key; it is
     * created in onStart, so it is null before the first start.
     */
    private Map<String, String> pendingCommands;

    @Override
    protected String getDeviceName() {
        return null;
    }

    /**
     * Every scan record is accepted, whatever its service UUID or flag.
     */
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
    }

    @Override
    protected void onCharacteristicDone(CharacteristicEvent type, UUID parentUuid, UUID childUuid) {

        // A finished read advances only when the read step is current, but deviceInfo is forwarded
        // after every finished read, whatever the step.
        if (CharacteristicEvent.ReadDone == type) {

            if (currentAction == DeviceAction.READ_DEVICE_INFO) {
                dispatchAction(nextAction());
            }

            dispatchData(deviceInfo);
        } else if (CharacteristicEvent.EnableDone == type) {
            characteristicEnabled = true;

            if (currentAction == DeviceAction.ENABLE_CHARACTERISTIC) {
                dispatchAction(nextAction());
            }

            // Only an enable that finishes in the waiting step is confirmed; handleConfirm returns
            // at once when nothing is pending, so an enable with no queued setting command reports
            // nothing.
            if (currentAction != DeviceAction.WAITING_FOR_DISCONNECT) {
                return;
            }

            handleConfirm(CharacteristicEvent.EnableCharacteristic.getCode(), true);
        } else if (CharacteristicEvent.DisableDone == type) {
            characteristicEnabled = false;

            // A disable that finishes outside the waiting step only clears the flag.
            if (currentAction != DeviceAction.WAITING_FOR_DISCONNECT) {
                return;
            }

            handleConfirm(CharacteristicEvent.DisableCharacteristic.getCode(), true);
        }
    }


    @Override
    protected void onNotify(UUID parentUuid, UUID childUuid, byte[] rawData) {

        // Packet parses in its constructor; a frame it cannot decode leaves getData null and is
        // dropped without a log.
        Packet packet = new Packet(rawData);
        if (null != packet.getData()) {
            dispatchData(packet.getData());
        }
    }


    @Override
    protected void onMessage(Message message) {
    }


    @Override
    protected void onRead(UUID parentUuid, UUID childUuid, byte[] data) {
        // Reads from the device information service are stored, except the one excluded
        // characteristic; reads from other services only keep the command queue moving.
        if (BleUuids.DEVICE_INFO_SERVICE.equals(parentUuid)) {
            if (childUuid != null && !childUuid.equals(BleUuids.INFO_EXCLUDED_CHARACTERISTIC)) {
                handleDeviceInfoRead(parentUuid, childUuid, data);
            }
        }

        // Starting the next queued command after each read keeps queued reads and writes running
        // one after another.
        executeNextCommand();
    }

    @Override
    protected void onWriteDone(UUID parentUuid, UUID childUuid, byte[] value, WriteResult state) {

        if (state != null && state.isSuccess()) {
            // Success is reported only when the completed write has index equal to total, so one
            // key yields one result.
            if (state.getIndex() == state.getTotal()) {
                pushResult(macAddress, state.getKey(), true, Result.Success);
            }
        }

        executeNextCommand();

        // In these steps the manager advances one second after a write completes, through a
        // HistoryStepTask posted on the handler.
        if (currentAction == DeviceAction.GET_HISTORY_DATA || currentAction == DeviceAction.SYNC_STATUS || currentAction == DeviceAction.WRITE_UTC_TIME) {
            handler.postDelayed(new HistoryStepTask(this), 1000);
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

        // Commands are refused while the setup steps are still running, and the caller gets
        // ManagerStateError for its key.
        if (currentAction != DeviceAction.WAITING_FOR_DISCONNECT) {
            String error = "failed to send setting cmd,state error." + currentAction;
            log(createLog(macAddress, error, LogLevel.Warning_Message, null, true));
            pushResult(macAddress, command.getKey(), false, Result.ManagerStateError);
            return;
        }


        // The code is formatted the same way in handleConfirm so the map keys match; for example,
        // code 10 becomes "0A".
        String cmdValueHex = String.format("%02X", command.getCmd());
        pendingCommands.put(cmdValueHex, command.getKey());

        // Enable and disable codes act on the notify characteristic instead of being written. If
        // it is already in the requested state, handleConfirm at once removes the entry just
        // stored and reports success; otherwise the confirmation comes from onCharacteristicDone.
        if (command.getCmd() == CharacteristicEvent.DisableCharacteristic.getCode()) {
            if (!characteristicEnabled) {
                handleConfirm(command.getCmd(), true);
                return;
            }
            disableCharacteristic(null, gattProfile.getNotifyCharacteristic());
        } else if (command.getCmd() == CharacteristicEvent.EnableCharacteristic.getCode()) {
            if (characteristicEnabled) {
                handleConfirm(command.getCmd(), true);
                return;
            }
            enableCharacteristic(null, gattProfile.getNotifyCharacteristic());
        } else {
            // Other commands are written to the write characteristic, and their result comes from
            // onWriteDone through the key carried with the write.
            writeCommand(command.getCmd(), command.getData(), command.getKey());
        }
    }

    private void handleConfirm(int type, boolean isOk) {

        if (pendingCommands == null || pendingCommands.size() == 0) {
            return;
        }

        String cmdValueHex = String.format("%02X", type);
        // Removing the entry means a second confirmation for the same code finds no key and only
        // logs.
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
        // Null or empty data is dropped with no log and no result for the key.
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
     * Package-private and final so HistoryStepTask can call it. It starts each step's work but
     * never changes currentAction; advancing is done by the callers through nextAction.
     */
    final void dispatchAction(DeviceAction action) {

        if (action == null) {
            String error = "failed to handle msg action,is null.";
            log(createLog(macAddress, error, LogLevel.Warning_Message, null, true));
            return;
        }

        // readCharacteristics takes a list of short UUID strings, and only one is read here.
        if (action == DeviceAction.READ_DEVICE_INFO) {
            List<String> result = new ArrayList<String>();
            result.add("2A23");
            readCharacteristics(result);
        } else if (action == DeviceAction.ENABLE_CHARACTERISTIC) {
            enableCharacteristic(null, gattProfile.getNotifyCharacteristic());
        } else if (action == DeviceAction.WAITING_FOR_DISCONNECT) {
            // Reaching the waiting step reports the connection as successful, so listeners see it
            // only after the read and enable steps.
            handleConnectState(ConnectState.ConnectSuccess);
        } else {

            String error = "failed to handle msg action,undefined=" + action;
            log(createLog(macAddress, error, LogLevel.Warning_Message, null, true));
        }
    }


    /**
     * Steps run in insertion order: read, enable, wait.
     */
    private Queue<ActionItem> buildActionQueue() {

        Queue<ActionItem> itemQueue = new LinkedList<ActionItem>();
        itemQueue.add(new ActionItem(DeviceAction.READ_DEVICE_INFO));
        itemQueue.add(new ActionItem(DeviceAction.ENABLE_CHARACTERISTIC));
        itemQueue.add(new ActionItem(DeviceAction.WAITING_FOR_DISCONNECT));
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
        // The first step is taken off the queue here, leaving the enable and wait steps in it.
        currentItem = actionQueue.remove();
        this.currentAction = currentItem.getAction();

        dispatchAction(this.currentAction);
    }

    @Override
    public void onEvent(ManagerEvent event) {
        super.onEvent(event);
    }

}
