package com.brirotro.sdk.device.sig.glucose.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.open.VivaLINKMMKV;

import java.util.UUID;

/**
 * RACP: report the records after the last one received from this device (all of them the first
 * time), by sequence number.
 */
public class GetNewRecords extends RecordsCommand {

    public GetNewRecords(Device device, UUID service, UUID characteristic, Callback callback) {
        super(device, service, characteristic, callback);
    }

    @Override
    public byte[] getRequestData() {
        long last = VivaLINKMMKV.defaultMMKV().getLong(lastSequenceKey(device), -1);
        if (last < 0) {
            return new byte[]{RACP_OP_CODE_REPORT_STORED_RECORDS, OPERATOR_ALL_RECORDS};
        }
        int from = (int) last + 1;
        return new byte[]{RACP_OP_CODE_REPORT_STORED_RECORDS, OPERATOR_GREATER_OR_EQUAL,
                FILTER_TYPE_SEQUENCE_NUMBER, (byte) from, (byte) (from >> 8)};
    }
}
