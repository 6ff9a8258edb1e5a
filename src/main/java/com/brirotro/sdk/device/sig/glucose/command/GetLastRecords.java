/*
 * Supplies the Report Stored Records request with the last-record operator, so only the newest
 * stored record is streamed back through the parent class.
 */
package com.brirotro.sdk.device.sig.glucose.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.Device;

import java.util.UUID;

/** RACP: report the last (newest) stored record. */
public class GetLastRecords extends RecordsCommand {

    public GetLastRecords(Device device, UUID service, UUID characteristic, Callback callback) {
        super(device, service, characteristic, callback);
    }

    @Override
    public byte[] getRequestData() {
        // The last-record operator takes no operand, so the request is two bytes.
        return new byte[]{RACP_OP_CODE_REPORT_STORED_RECORDS, OPERATOR_LAST_RECORD};
    }
}
