/*
 * Builds IORequestOptions carrying only the loggable flag and queues a CharacterWriteReliable on
 * the operation's dispatcher, using the operation's package-visible dispatcher and mac fields.
 */
package com.brirotro.sdk.common.ble.connect.base;

import com.brirotro.sdk.common.ble.connect.request.CharacterWriteReliable;

import java.util.UUID;

/**
 * Queues a reliable write on the connection's dispatcher.
 */
public class IOOperationDispatch {

    public static void writeCharacteristicReliable(BaseGattIOOperation operation, UUID service, UUID character,
                                                   byte[] value, CharacterWriteReliable.CharacterWriteReliableListener listener,
                                                   boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        // The write starts only once the dispatcher reaches it in the queue; this method returns
        // right after queuing.
        operation.dispatcher.execute(new CharacterWriteReliable(operation.mac, requestOptions, listener,
                service, character, value));
    }
}
