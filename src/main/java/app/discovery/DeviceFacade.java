/*
 * Singleton that connects to a device by MAC as model AM6 through BleManager2 and relays events to
 * the single MeasureCallback given at init. Connection-state events arrive on a LogListener whose
 * four methods map to connected, disconnected, bound and unbound. A DeviceDataListener turns raw
 * packet bytes, parsed with AdvertisementParser, into a result map holding only an isBound flag.
 */
package app.discovery;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import ble.AdvertisementParser;
import connection.BleManager2;
import java.util.HashMap;
import java.util.Map;
import app.callback3.DeviceDataListener;
import app.callback3.LogListener;
import measure.MeasureManager;
import session.SessionManager;

public class DeviceFacade {
    private static DeviceFacade instance;
    private final String tag = DeviceScanManager.class.getSimpleName();
    private Context context;
    private MeasureCallback measureListener;


    // 数据监听回调
    // 量测到数据后，返回
    private final DeviceDataListener dataCallback = new DeviceDataListener() {
        @Override
        public void onConnected() {
            measureListener.onSessionStart();
        }

        @Override
        public void onPacketReceived(String deviceModel, String deviceAddress, int measureTag, byte[] rawData) {
            SparseArray packets = AdvertisementParser.parse(rawData).getPackets();
            Map<String, Object> results = new HashMap<>();
            // isBound is true when the parsed packets hold an entry under key 1; nothing else from
            // the packet reaches the map.
            boolean isBound = packets.get(1) != null;
            results.put("isBound", isBound);

            measureListener.onMeasureResult(deviceModel, deviceAddress, measureTag, results);
        }
    };


    // 连接回调
    private final LogListener connectListener = new LogListener() {


        @Override
        public void logVerbose(String deviceModel, String deviceAddress) {
            // A verbose log event is treated as a connection: the session stored under the model
            // name is removed before the listener is told.
            SessionManager.getInstance().removeSession(deviceModel);
            measureListener.onDeviceConnected(deviceModel, deviceAddress);
        }

        @Override
        public void logDebug(String deviceModel, String deviceAddress) {
            measureListener.onDeviceDisconnected(deviceModel, deviceAddress);
        }

        @Override
        public void logInfo(String deviceModel, String deviceAddress) {
            measureListener.onDeviceBound(deviceModel, deviceAddress);

            // After a bind, MeasureManager is updated with 1, no payload, the address and the
            // model.
            MeasureManager.getInstance().update(1, null, deviceAddress, deviceModel);


        }

        @Override
        public void logError(String deviceModel, String deviceAddress) {
            measureListener.onDeviceUnbound(deviceModel, deviceAddress);
        }
    };

    public static DeviceFacade getInstance() {
        if (instance == null) {
            // The lock is DeviceScanManager.class rather than this class, so creation shares a
            // monitor with DeviceScanManager's own singleton.
            synchronized (DeviceScanManager.class) {
                if (instance == null) {
                    instance = new DeviceFacade();
                }
            }
        }
        return instance;
    }


    /**
     * Must run before connect or any callback, because connect passes context to BleManager2 and
     * every handler calls measureListener.
     */
    public void init(Application application, MeasureCallback listener) {
        this.measureListener = listener;
        context = application;
    }


    // 固定连接设备类型 AM6
    public void connect(String mac) {
        BleManager2.getInstance().connect(context, mac, "AM6", connectListener);
    }

    public void disconnect() {
        BleManager2.getInstance().disconnect();
    }
}
