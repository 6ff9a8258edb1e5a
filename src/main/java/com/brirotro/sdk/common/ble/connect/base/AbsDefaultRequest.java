/*
 * Gives request classes a base that is both a BluetoothGattCallback and an IOOperation, so a
 * subclass overrides only the GATT callbacks and operations it needs. The connection-update
 * callback is passed to ConnectionUpdateDispatch with this object as the receiver. Every
 * IOOperation method has an empty body that ignores its arguments.
 */
package com.brirotro.sdk.common.ble.connect.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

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
 * Can be instantiated despite its name. Because it extends BluetoothGattCallback, the calls
 * BaseGattIOOperation makes on currentRequest, such as onCharacteristicRead, land on empty
 * callback bodies unless a subclass overrides them.
 */
public class AbsDefaultRequest extends BluetoothGattCallback implements
    ConnectionUpdateCallback, IOOperation
{
    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout,
        int status) {
        // All five values, status included, are forwarded unchanged. A subclass that overrides
        // this method without making the call loses whatever ConnectionUpdateDispatch does with
        // them.
        ConnectionUpdateDispatch.onConnectionUpdated(this,  gatt,
             interval,  latency,  timeout, status);
    }

    /**
     * Operations here do nothing: no request is created, and the listener is never called. Only a
     * subclass override gives any of these methods an effect.
     */
    @Override
    public void discoverService(DiscoverService.DiscoverServiceListener listener,boolean loggable) {

    }

    @Override
    public void readCharacteristic(UUID service, UUID character,
        CharacterRead.CharacterReadListener listener,  boolean loggable) {

    }

    @Override
    public void readDescriptor(UUID service, UUID character, UUID descriptor,
        DescriptorRead.DescriptorReadListener listener, boolean loggable) {

    }

    @Override
    public void readPhy(ReadPhyRequest.PhyListener listener,  boolean loggable) {

    }

    @Override
    public void readRemoteRssi(ReadRemoteRssi.ReadRssiListener listener,  boolean loggable) {

    }

    @Override
    public void requestConnectionPriority(int priority,
        ConnectionPriorityRequest.ConnectionPriorityListener listener,  boolean loggable) {

    }

    /**
     * Unlike BaseGattIOOperation.requestMtu, no MtuRequest is built here, so the requested mtu is
     * discarded.
     */
    @Override
    public void requestMtu(int mtu, MtuRequest.MtuListener listener,  boolean loggable) {

    }

    @Override
    public void setCharacteristicIndication(UUID service, UUID character,  boolean enable,
        IndicateRequest.IndicateListener listener,  boolean loggable) {

    }

    @Override
    public void setCharacteristicNotification(UUID service, UUID character,  boolean enable,
        NotifyRequest.NotifyChangeListener listener,  boolean loggable) {

    }

    @Override
    public void writeCharacteristic(UUID service, UUID character, byte[] value,
        CharacterWrite.CharacterWriteListener listener,  boolean loggable) {

    }

    @Override
    public void writeCharacteristicReliable(UUID service, UUID character, byte[] value,
        CharacterWriteReliable.CharacterWriteReliableListener listener,  boolean loggable) {

    }

    @Override
    public void writeDescriptor(UUID service, UUID character, UUID descriptor,
        byte[] value, DescriptorWrite.DescriptorWriteListener listener, boolean loggable) {

    }
}
