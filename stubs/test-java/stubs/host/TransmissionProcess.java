package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.IMessenger;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.brirotro.vdireader.VDICommonBleReader;
import com.brirotro.zalnolia.device.server.TransmissionServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.ble2.BleDeviceManager2;
import app.ble2.ConnectionState;

/**
 * Android's part for the patch's transmission service: a phone with Bluetooth on and the app's
 * permissions granted runs {@link TransmissionServer} in its own process (":transmission") and
 * binds the screens to it. Here the real service is created and bound in the one JVM, and the host
 * does what the two processes and Binder would:
 * - a bound connection is connected once, however often it is bound (onServiceConnected runs at the
 *   first bind, so the client's later binds find it bound);
 * - each message is carried as Binder carries it, copied at each send (so one message may go to
 *   several clients), the receiver getting its own copy, and a reply messenger in it reaches its
 *   side the same way;
 * - the client's profile message (7) is not carried: the service shares the client's session here
 *   and holds that profile already; carried, it would come back through the client's profile
 *   observer without end;
 * - each startForegroundService of the client starts the service once the main looper is idle.
 */
public class TransmissionProcess {
    public final ServiceController<TransmissionServer> service;
    private final Application app;
    private final Map<IBinder, IBinder> carriers = new HashMap<>();
    private int startId;
    private final MessageQueue.IdleHandler starts = () -> {
        deliverStarts();
        return true;
    };

    /** A fresh phone: the previous run's device singletons and states go, as with a new process. */
    public TransmissionProcess(Application app) throws ReflectiveOperationException {
        this.app = app;
        for (Class<?> c : new Class<?>[]{app.device2.DeviceConnector.class, app.device2.ClientMessageBridge.class,
                app.device3.DeviceManager.class, app.device3.SensorManager.class, app.ble2.TemperatureSyncManager.class,
                app.ui.NotificationHelper.class, app.ui.ReportManager.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(app.device2.DeviceConnector.class, "connectingDevice", null);
        BleDeviceManager2.currentDevice = null;
        BleDeviceManager2.currentCharger = null;
        BleDeviceManager2.connectionState = ConnectionState.UnConnected;
        BleDeviceManager2.monitoring = false;
        BleDeviceManager2.retryCount = 0;
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        service = Robolectric.buildService(TransmissionServer.class).create();
        Intent bind = new Intent(app, TransmissionServer.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, TransmissionServer.class), carrier(service.get().onBind(bind), true));
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        Looper.getMainLooper().getQueue().addIdleHandler(starts);
    }

    /** The system starting the service for each startForegroundService the client made. */
    public void deliverStarts() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(started).startCommand(0, ++startId);
        }
    }

    /** The service ends, and with it its process: the reader's scan and reading timers stop too. */
    public void destroy() {
        Looper.getMainLooper().getQueue().removeIdleHandler(starts);
        service.destroy();
        try {
            Field instance = app.device2.DeviceConnector.class.getDeclaredField("instance");
            Field reader = BleDeviceManager2.class.getDeclaredField("bleReader");
            instance.setAccessible(true);
            reader.setAccessible(true);
            Object connector = instance.get(null);
            if (connector != null) {
                VDICommonBleReader bleReader = (VDICommonBleReader) reader.get(connector);
                bleReader.stopTemperatureUpdate();
                bleReader.destroy();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A binder in the other process that copies each message as it is sent, as Binder does, and hands
     * the copy to the target from the main looper.
     */
    private IBinder carrier(IBinder target, boolean toService) {
        IBinder known = carriers.get(target);
        if (known != null) {
            return known;
        }
        IBinder carrier = new IMessenger.Stub() {
            @Override
            public void send(Message msg) {
                if (toService && msg.what == 7) {
                    return;
                }
                Parcel parcel = Parcel.obtain();
                msg.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                Message copy = Message.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                if (copy.replyTo != null) {
                    copy.replyTo = new Messenger(carrier(copy.replyTo.getBinder(), !toService));
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        new Messenger(target).send(copy);
                    } catch (RemoteException e) {
                        throw new AssertionError(e);
                    }
                });
            }
        };
        carriers.put(target, carrier);
        return carrier;
    }

    private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
