/*
 * Lists the GATT operations of one connection. Each takes a listener typed by its request class
 * and a loggable flag, which becomes the request's IORequestOptions as IOOperationDispatch does
 * for reliable writes.
 */
package com.brirotro.sdk.common.ble.connect.base;

import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.ble.connect.request.CharacterWrite;
import com.brirotro.sdk.common.ble.connect.request.CharacterWriteReliable;
import com.brirotro.sdk.common.ble.connect.request.ConnectionPriorityRequest;
import com.brirotro.sdk.common.ble.connect.request.DescriptorRead;
import com.brirotro.sdk.common.ble.connect.request.DescriptorWrite;
import com.brirotro.sdk.common.ble.connect.request.DiscoverService;
import com.brirotro.sdk.common.ble.connect.request.IndicateRequest;
import com.brirotro.sdk.common.ble.connect.request.MtuRequest;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.ble.connect.request.ReadPhyRequest;
import com.brirotro.sdk.common.ble.connect.request.ReadRemoteRssi;

import java.util.UUID;

/**
 * The GATT operations one connection offers; each one is queued as a request.
 */
public interface IOOperation {

    void discoverService(DiscoverService.DiscoverServiceListener listener, boolean loggable);

    /**
     * CharacterRead calls its listener with a copy of the value read, or with an empty array when
     * the characteristic held none.
     */
    void readCharacteristic(UUID service, UUID character, CharacterRead.CharacterReadListener listener, boolean loggable);

    /**
     * The descriptor is found through its service and characteristic, so a wrong service or
     * characteristic UUID surfaces in DescriptorRead as the descriptor not existing.
     */
    void readDescriptor(UUID service, UUID character, UUID descriptor, DescriptorRead.DescriptorReadListener listener, boolean loggable);

    void readPhy(ReadPhyRequest.PhyListener listener, boolean loggable);

    void readRemoteRssi(ReadRemoteRssi.ReadRssiListener listener, boolean loggable);

    void requestConnectionPriority(int priority, ConnectionPriorityRequest.ConnectionPriorityListener listener, boolean loggable);

    /**
     * MtuRequest gives its listener the MTU from onMtuChanged, which can be lower than the one
     * asked for.
     */
    void requestMtu(int mtu, MtuRequest.MtuListener listener, boolean loggable);

    /**
     * With enable false, both IndicateRequest and NotifyRequest write the disable value to the
     * CCCD.
     */
    void setCharacteristicIndication(UUID service, UUID character, boolean enable, IndicateRequest.IndicateListener listener, boolean loggable);

    void setCharacteristicNotification(UUID service, UUID character, boolean enable, NotifyRequest.NotifyChangeListener listener, boolean loggable);

    void writeCharacteristic(UUID service, UUID character, byte[] value, CharacterWrite.CharacterWriteListener listener, boolean loggable);

    void writeCharacteristicReliable(UUID service, UUID character, byte[] value, CharacterWriteReliable.CharacterWriteReliableListener listener, boolean loggable);

    void writeDescriptor(UUID service, UUID character, UUID descriptor, byte[] value, DescriptorWrite.DescriptorWriteListener listener, boolean loggable);
}
