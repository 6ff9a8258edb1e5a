/*
 * Sends one Record Access Control Point request over a GATT characteristic and turns the device's
 * reply frame into callback events. The constructor binds the device, service and characteristic,
 * wraps the app callback in a CommandPoster and registers the object on the shared event bus.
 * execute then writes the bytes a subclass returns from getRequestData. The write reports only its
 * start or its failure; the outcome is decided when onRACPDataReceived parses a reply frame. Each
 * ending path (onCancel, onComplete, onError or a failed write) unregisters from the event bus.
 */
package com.brirotro.sdk.device.sig.racp;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.common.ble.connect.request.CharacterWrite;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.model.Device;

import no.nordicsemi.android.ble.data.Data;

import java.util.UUID;

public abstract class AbsBleSigCommand {

    public static final int      RACP_OP_CODE_REPORT_STORED_RECORDS = 0x01;       // 上报采样数据
    public static final int      RACP_OP_CODE_DELETE_STORED_RECORDS = 0x02;       // 删除测量数据
    public static final int      RACP_OP_CODE_ABORT_OPERATION = 0x03;             // 终止上报数据
    public static final int      RACP_OP_CODE_REPORT_NUMBER_OF_RECORDS = 0x04;    // 请求数据条数

    public static final int      RACP_RESPONSE_SUCCESS = 0x01;                    // 响应：成功
    public static final int      OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE = 0x05;// 响应：数据条数
    public static final int      OP_CODE_RESPONSE_CODE = 0x06;                    // 响应：Response Code
    public static final int      OPERATOR_NULL = 0x00;                            // null
    public static final int      RACP_ERROR_OP_CODE_NOT_SUPPORTED = 0x02;         // 错误：命令不支持
    public static final int      RACP_EEROR_INVALID_OPERATOR = 0x03;              // 错误：参数无效
    public static final int      RACP_ERROR_OPERATOR_NOT_SUPPORTED = 0x04;        // 错误：参数不支持
    public static final int      RACP_ERROR_INVALID_OPERAND = 0x05;               // 错误：Operand无效
    public static final int      RACP_ERROR_NO_RECORDS_FOUND = 0x06;              // 错误：没有记录
    public static final int      RACP_ERROR_ABORT_UNSUCCESSFUL = 0x07;            // 错误：中断不成功
    // 错误：处理没有完成
    public static final int RACP_ERROR_PROCEDURE_NOT_COMPLETED = 0x08;
    public static final int      RACP_ERROR_OPERAND_NOT_SUPPORTED = 0x09;         // 错误：operand不支持

    protected Device             device;
    protected RealCommand.CommandPoster      poster;
    protected UUID service;
    protected UUID characteristic;

    /**
     * A null device or callback throws NullPointerException before anything is registered, while
     * service and characteristic are stored without checks.
     */
    public AbsBleSigCommand(Device device, UUID service,UUID characteristic, Callback callback) {
        if (device == null) throw new NullPointerException();
        if (callback == null) throw new NullPointerException();
        this.device = device;
        this.service = service;
        this.characteristic = characteristic;
        Callback appCallback = callback;
        this.poster = new RealCommand.CommandPoster();
        this.poster.registerCallback(appCallback);
        EventBusHelper.getDefault().register(this);
    }
    /**
     * Hook that onRACPDataReceived calls with the decoded record count; the base version does
     * nothing, so only subclasses act on the count.
     */
    protected void onNumberOfRecordsReceived(Device device, int numberOfRecords) {

    }
    public void execute() {
        BleManager.getInstance().writeCharacter(
                device.getId(),
                service,
                characteristic,
                getRequestData(),
                new CharacterWrite.CharacterWriteListener() {
                    @Override
                    public void onStart() {
                        poster.onStart();
                    }

                    // A successful write delivers no result, because completion waits for the
                    // reply frame that onRACPDataReceived handles.
                    @Override
                    public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value) {

                    }


                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // A failed write ends the command here, so the event-bus registration is
                        // dropped before the poster reports the error.
                        EventBusHelper.getDefault().unregister(AbsBleSigCommand.this);
                        poster.onError(errorCode, errorMsg);
                    }
                }, true);
    }
    public abstract byte[] getRequestData();

    public void onCancel() {
        EventBusHelper.getDefault().unregister(this);
        this.poster.onCancel();
    }


    /**
     * Only drops the event-bus registration; unlike onCancel and onError, it passes nothing to the
     * poster.
     */
    public void onComplete() {
        EventBusHelper.getDefault().unregister(this);
    }

    public void onError(int errorCode, String errorMsg) {
        EventBusHelper.getDefault().unregister(this);
        this.poster.onError(errorCode, errorMsg);
    }

    /**
     * Reply layout: byte 0 is the response op code (0x05 or 0x06), byte 1 is the operator, which
     * must be 0x00, and the remaining bytes are the operand. A frame shorter than 3 bytes, or one
     * that breaks these rules, fails with 3110.
     */
    public void onRACPDataReceived(Data byteFrame) {
        if (byteFrame.size() < 3) {
            onError(3110, "data length < 3, data = " + byteFrame);
            return;
        }

        int response = byteFrame.getIntValue(Data.FORMAT_UINT8, 0);
        if (response != OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE && response != OP_CODE_RESPONSE_CODE) {
            onError(3110, "invalid response code, data = " + byteFrame);
            return;
        }

        int operator = byteFrame.getIntValue(Data.FORMAT_UINT8, 1);
        if (operator != OPERATOR_NULL) {
            onError(3110, "OPERATOR_NULL, data = " + byteFrame);
            return;
        }

        if (response == OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE) {
            Integer numberOfRecords;
            // The operand width is the frame size minus the two header bytes, and only widths 1, 2
            // and 4 are read, as little-endian unsigned values. For example, 05 00 0A 00 has a
            // 2-byte operand and yields 10 records.
            switch (byteFrame.size() - 2) {
                case 1:
                    numberOfRecords = (int) byteFrame.getIntValue(Data.FORMAT_UINT8, 2);
                    break;
                case 2:
                    numberOfRecords = (int) byteFrame.getIntValue(Data.FORMAT_UINT16, 2);
                    break;
                case 4:
                    numberOfRecords = (int) byteFrame.getIntValue(Data.FORMAT_UINT32, 2);
                    break;
                default:
                    onError(3110, "Other field sizes are not supported, data = " + byteFrame);
                    return;
            }

            onNumberOfRecordsReceived(this.device, numberOfRecords);

        } else if (response == OP_CODE_RESPONSE_CODE) {
            // A response-code frame is exactly four bytes: byte 2 echoes the request op code and
            // byte 3 holds the status.
            if (byteFrame.size() != 4) {
                onError(3110, "opCode response data.size != 4, data = " + byteFrame);
                return;
            }

            int opCode = byteFrame.getIntValue(Data.FORMAT_UINT8, 2);

            int valueStatus = byteFrame.getIntValue(Data.FORMAT_UINT8, 3);
            if (valueStatus == RACP_RESPONSE_SUCCESS) {
                // A successful abort is reported as a cancel, and any other successful request as
                // completion.
                if(opCode == RACP_OP_CODE_ABORT_OPERATION) {
                    onCancel();
                }else {
                    onComplete();
                }
            } else if (valueStatus == RACP_ERROR_NO_RECORDS_FOUND) {
                // 没有记录：按正常结束处理
                onComplete();
            } else if (valueStatus == RACP_ERROR_OP_CODE_NOT_SUPPORTED) {
                onError(4024, "RACP error opCode not supported");
            } else {
                // Any other status fails with 4032. Invalid operator, operator not supported and
                // invalid operand get their own messages, while values such as 0x07, 0x08 or 0x09
                // keep the generic one.
                String errorMsg = "RACP error: failed";
                if (valueStatus == RACP_EEROR_INVALID_OPERATOR) {
                    errorMsg = "RACP error: invalid operator";
                } else if (valueStatus == RACP_ERROR_OPERATOR_NOT_SUPPORTED) {
                    errorMsg = "RACP error: operator not supported";
                } else if (valueStatus == RACP_ERROR_INVALID_OPERAND) {
                    errorMsg = "RACP error: invalid operand";
                }
                onError(4032, errorMsg);
            }
        }
    }
}
