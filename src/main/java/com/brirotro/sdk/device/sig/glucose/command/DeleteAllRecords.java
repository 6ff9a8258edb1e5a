/*
 * Sends the RACP delete-all request; on completion it drops this device's stored last sequence
 * number and then reports completion with no result.
 */
package com.brirotro.sdk.device.sig.glucose.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.open.VivaLINKMMKV;

import java.util.UUID;

/** RACP: delete all stored records; the meter's sequence numbers restart. */
public class DeleteAllRecords extends RecordsCommand {

    public DeleteAllRecords(Device device, UUID service, UUID characteristic, Callback callback) {
        super(device, service, characteristic, callback);
    }

    @Override
    public byte[] getRequestData() {
        return new byte[]{RACP_OP_CODE_DELETE_STORED_RECORDS, OPERATOR_ALL_RECORDS};
    }

    @Override
    public void onComplete() {
        // Removed before super.onComplete, so the key is already gone when completion is reported.
        VivaLINKMMKV.defaultMMKV().remove(lastSequenceKey(device));
        super.onComplete();
        poster.onComplete(null);
    }
}
