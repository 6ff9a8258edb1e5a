/*
 * Sends every GATT operation for one device address through a BleIODispatcher created for that
 * address. Each operation method wraps its arguments, with IORequestOptions, in a request object
 * and hands it to dispatcher.execute. Results come back as BluetoothGattCallback calls. These are
 * not handled on the calling thread; they are queued as Runnables on a serialized PublishSubject
 * and run in order on an RxJava io thread. Each runnable forwards the event to currentRequest, the
 * request most recently stored by setCurrentRequest. onDestroy tears down the subject, its
 * subscription and the dispatcher, and must be the last call made on the instance.
 */
package com.brirotro.sdk.common.ble.connect.base;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.common.ble.connect.BleIODispatcher;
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
import com.brirotro.sdk.common.ble.connect.request.RefreshCache;
import com.brirotro.sdk.common.utils.log.LogUtils;

import java.util.UUID;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Subclasses inherit one dispatcher per instance. They may override isRequiredServiceSupported to
 * add device-specific checks.
 */
public abstract class BaseGattIOOperation extends BluetoothGattCallback implements IOOperation {

    /**
     * Created in the constructor and set to null by onDestroy. Every operation method dereferences
     * it, so all of them must be called before onDestroy.
     */
    protected BleIODispatcher dispatcher;
    /**
     * Passed unchanged to the dispatcher and to every request, which ties them all to one device
     * address.
     */
    protected String mac;
    /**
     * Holds the application context, so keeping it in this long-lived object does not retain an
     * Activity.
     */
    protected Context mContext;
    protected Handler mMainHandler;

    /**
     * Receives every GATT callback. Each queued runnable reads this field when it runs, not when
     * the callback arrived.
     */
    protected BaseIORequest currentRequest;
    /**
     * toSerialized lets callbacks arriving on different threads call onNext safely. The single
     * subscriber runs the runnables one at a time, in the order they were pushed.
     */
    protected Subject<Runnable> subject = PublishSubject.<Runnable>create().toSerialized();
    /**
     * Holds the one subscription made in the constructor, so that onDestroy can cancel it.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    public BaseGattIOOperation(Context context, String mac) {
        this.mContext = context.getApplicationContext();
        this.mac = mac;
        this.mMainHandler = new Handler(Looper.getMainLooper());
        dispatcher = new BleIODispatcher(mContext, mac);
        // Gives the dispatcher a back-reference to this object before any request can be executed
        // through it.
        dispatcher.setConnectMaster(this);
        // Subscribing in the constructor means runnables are consumed from the very first
        // callback. observeOn moves each one onto the io scheduler and keeps their order.
        subject.observeOn(Schedulers.io()).subscribe(new Observer<Runnable>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void onError(Throwable e) {
                // Reached only if the stream ends with an error. A Subject accepts no further
                // items after that, so later callbacks would no longer be run.
                LogUtils.e(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Delegates to the dispatcher only; currentRequest keeps its value.
     */
    public void clearAllRequest() {
        dispatcher.clearAllRequest();
    }

    /**
     * Identical to openIndicate except that the IndicateRequest is built with enable false.
     * clickListener becomes the request's listener.
     */
    public void closeIndicate(IndicateRequest.IndicateListener clickListener, UUID serviceUuid, UUID uuid, boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new IndicateRequest(mac, requestOptions, clickListener,
                serviceUuid, uuid, false));
    }

    /**
     * Like the other operation methods, this sets only the log flag, so the timeout stays at the
     * builder default of 30000 ms. It then passes a new request to dispatcher.execute and returns
     * nothing; any result comes through the listener given to the request.
     */
    @Override
    public void discoverService(DiscoverService.DiscoverServiceListener listener, boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new DiscoverService(mac, requestOptions, listener));
    }

    /**
     * Returns whatever setCurrentRequest last stored, which may be null.
     */
    public BaseIORequest getCurrentRequest() {
        return currentRequest;
    }

    /**
     * 对对应设备支持服务进行自定义检查，按需重写
     *
     * @param gatt Gatt服务
     * @return true：检查通过
     */
    public boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        return true;
    }

    /**
     * notify and unnotify differ only in the final NotifyRequest argument: true here, false in
     * unnotify. Each is setCharacteristicNotification with enable fixed.
     */
    public void notify(UUID serviceUuid, UUID uuid, NotifyRequest.NotifyChangeListener listener, boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new NotifyRequest(mac, requestOptions, listener,
                serviceUuid, uuid,
                true));
    }

    /**
     * Each GATT callback below follows the same pattern: it captures its final arguments in a
     * Runnable and pushes it onto subject. The Android callback thread therefore returns at once,
     * and the forwarding happens later on the io thread.
     */
    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                // Copying the field into a local ensures the null check and the call use the same
                // request, even if setCurrentRequest replaces it in between.
                BaseIORequest request = currentRequest;
                if (request == null) {
                    // With no current request the event is logged and goes nowhere; for example, a
                    // characteristic change arriving between two requests is not delivered.
                    LogUtils.w("BleConnectMaster", "currentRequest is null");
                    return;
                }
                request.onCharacteristicChanged(gatt, characteristic);
            }
        });
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onCharacteristicRead currentRequest is null");
                    return;
                }
                request.onCharacteristicRead(gatt, characteristic, status);
            }
        });
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onCharacteristicWrite currentRequest is null");
                    return;
                }
                request.onCharacteristicWrite(gatt, characteristic, status);
            }
        });
    }

    @Override
    public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onDescriptorRead currentRequest is null");
                    return;
                }
                request.onDescriptorRead(gatt, descriptor, status);
            }
        });
    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onDescriptorWrite currentRequest is null");
                    return;
                }
                request.onDescriptorWrite(gatt, descriptor, status);
            }
        });
    }

    /**
     * Teardown order: the subject is completed and released first, then the subscription is
     * disposed, then queued requests are cleared before the dispatcher is destroyed. Since both
     * subject and dispatcher end up null, the instance cannot be reused afterwards.
     */
    public void onDestroy() {
        if (subject != null) {
            subject.onComplete();
            subject = null;
        }
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        dispatcher.clearAllRequest();
        dispatcher.onDestroy();
        dispatcher=null;
    }

    /**
     * TargetApi(21) only suppresses the lint API-level check and adds no runtime guard.
     */
    @Override
    @TargetApi(21)
    public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onMtuChanged currentRequest is null");
                    return;
                }
                request.onMtuChanged(gatt, mtu, status);
            }
        });

    }

    @Override
    public void onPhyRead(final BluetoothGatt gatt, final int txPhy, final int rxPhy, final int status) {
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onPhyRead currentRequest is null");
                    return;
                }
                request.onPhyRead(gatt, txPhy, rxPhy, status);
            }
        });
    }

    @Override
    public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onReadRemoteRssi currentRequest is null");
                    return;
                }
                request.onReadRemoteRssi(gatt, rssi, status);
            }
        });
    }

    @Override
    public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onReliableWriteCompleted currentRequest is null");
                    return;
                }
                request.onReliableWriteCompleted(gatt, status);
            }
        });
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onServicesDiscovered currentRequest is null");
                    return;
                }
                request.onServicesDiscovered(gatt, status);
            }
        });
    }

    /**
     * Same call as setCharacteristicIndication with enable fixed to true.
     */
    public void openIndicate(IndicateRequest.IndicateListener clickListener, UUID serviceUuid, UUID uuid, boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new IndicateRequest(mac, requestOptions, clickListener,
                serviceUuid, uuid, true));
    }

    @Override
    public void readCharacteristic(UUID service, UUID character, CharacterRead.CharacterReadListener listener, boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new CharacterRead(mac, requestOptions, listener, service, character));

    }

    @Override
    public void readDescriptor(UUID service, UUID character, UUID descriptor, DescriptorRead.DescriptorReadListener listener, boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new DescriptorRead(mac, requestOptions, listener, service, character, descriptor));
    }

    @Override
    public void readPhy(ReadPhyRequest.PhyListener clickListener, boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new ReadPhyRequest(mac, requestOptions, clickListener));
    }

    @Override
    public void readRemoteRssi(ReadRemoteRssi.ReadRssiListener listener, boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new ReadRemoteRssi(mac, requestOptions, listener));
    }

    /**
     * The only request here that is created without IORequestOptions.
     */
    public void refreshDeviceCache(RefreshCache.RefreshCacheListener listener) {
        dispatcher.execute(new RefreshCache(mac, listener));
    }

    @Override
    public void requestConnectionPriority(int priority, ConnectionPriorityRequest.ConnectionPriorityListener listener,boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new ConnectionPriorityRequest(mac, requestOptions, listener, priority));
    }

    /**
     * As on onMtuChanged, TargetApi adds no runtime check here; the mtu value is passed to
     * MtuRequest as given.
     */
    @Override
    @TargetApi(21)
    public void requestMtu(int mtu, MtuRequest.MtuListener listener,boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new MtuRequest(mac, requestOptions, listener, mtu));
    }

    /**
     * Takes enable explicitly; openIndicate and closeIndicate are this call with enable fixed.
     */
    @Override
    public void setCharacteristicIndication(UUID service, UUID character, boolean enable, IndicateRequest.IndicateListener listener, boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new IndicateRequest(mac, requestOptions, listener, service, character, enable));
    }

    @Override
    public void setCharacteristicNotification(UUID service, UUID character, boolean enable, NotifyRequest.NotifyChangeListener listener, boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new NotifyRequest(mac, requestOptions, listener, service, character, enable));
    }

    /**
     * Whatever is stored here receives every callback runnable that runs afterwards, including
     * callbacks that arrived earlier but were still queued.
     */
    public void setCurrentRequest(BaseIORequest currentRequest) {
        this.currentRequest = currentRequest;
    }

    public void unnotify(UUID serviceUuid, UUID uuid, NotifyRequest.NotifyChangeListener listener, boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new NotifyRequest(mac, requestOptions, listener,
                serviceUuid, uuid,
                false));
    }

    /**
     * value is passed to CharacterWrite as the same array reference; this method makes no copy.
     */
    @Override
    public void writeCharacteristic(UUID service, UUID character, byte[] value, CharacterWrite.CharacterWriteListener listener, boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new CharacterWrite(mac, requestOptions, listener,
                service, character, value));
    }

    /**
     * Unlike the other operations, no request is created here. The call, with this object, is
     * handed to IOOperationDispatch instead.
     */
    @Override
    public void writeCharacteristicReliable(UUID service, UUID character, byte[] value, CharacterWriteReliable.CharacterWriteReliableListener listener, boolean isLoggable) {
        IOOperationDispatch.writeCharacteristicReliable(this, service, character, value, listener, isLoggable);
    }

    @Override
    public void writeDescriptor(UUID service, UUID character, UUID descriptor, byte[] value, DescriptorWrite.DescriptorWriteListener listener, boolean isLoggable) {
        IORequestOptions requestOptions = new IORequestOptions.Builder()
                .setLoggable(isLoggable)
                .build();
        dispatcher.execute(new DescriptorWrite(mac, requestOptions, listener,
                service, character, descriptor, value));
    }
}
