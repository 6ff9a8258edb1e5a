/*
 * Acts as a singleton Messenger endpoint between remote clients and the device layer. Incoming
 * messages run on the main looper and are dispatched by their what code to DeviceConnector or
 * AccountSession calls. Outgoing state goes to every registered client Messenger through
 * broadcast, with the payload stored as Serializable Bundle entries under fixed keys. Clients
 * register with code 1 and unregister with code 2, each passing its reply Messenger in replyTo.
 * bind hands out the single Messenger's binder, and release drops all clients and the instance.
 */
package app.device2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.util.ObjectsCompat;

import app.ble2.BleDeviceManager2;
import app.ble2.ConnectionState;
import app.session.AccountSession;

import com.brirotro.zalnolia.device.server.TransmissionServer;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.ChargerInfoModel;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;

import java.util.ArrayList;

public class ClientMessageBridge {
    private static volatile ClientMessageBridge instance;
    private Context context;
    /**
     * Changed by addClient and removeClient and pruned by broadcast on RemoteException; nothing
     * prevents duplicates, so a Messenger registered twice receives every broadcast twice.
     */
    private ArrayList<Messenger> clients = new ArrayList<>();
    private TransmissionServer transmissionServer;
    /**
     * Bound to the main looper, so every incoming request, including client registration, runs on
     * the main thread in arrival order; codes not listed, such as 8 or 9, go to the default
     * Handler behaviour.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case 1:
                    ClientMessageBridge.this.addClient(msg.replyTo);
                    return;
                case 2:
                    ClientMessageBridge.this.removeClient(msg.replyTo);
                    return;
                case 3:
                    // Bundle.getSerializable returns null when the key is absent, so a message
                    // without "deviceInfo" passes null to connectManual.
                    ClientMessageBridge.this.connectDevice((Device) data.getSerializable("deviceInfo"));
                    return;
                case 4:
                    ClientMessageBridge.this.startDeviceScan();
                    return;
                case 5:
                    ClientMessageBridge.this.disconnectDevice();
                    return;
                case 6:
                    ClientMessageBridge.this.refreshDevice();
                    return;
                case 7:
                    ClientMessageBridge.this.setProfile((Profile) data.getSerializable("profileInfo"));
                    return;
                case 10:
                    ClientMessageBridge.this.startScan();
                    return;
                case 11:
                    ClientMessageBridge.this.stopScan();
                    return;
                case 12:
                    ClientMessageBridge.this.setAccount((Account) data.getSerializable("account"));
                    return;
                case 13:
                    ClientMessageBridge.this.logout();
                    return;
                case 14:
                    ClientMessageBridge.this.stopDeviceScan();
                    return;
                case 15:
                    // Code 15 has no wrapper method and calls DeviceConnector directly.
                    DeviceConnector.getInstance(ClientMessageBridge.this.context).uploadSampleTemperatures();
                    return;
                default:
                    super.handleMessage(msg);
                    return;
            }
        }
    });

    private void sendCommand(int action) {
        broadcast(action, null);
    }

    private void removeClient(Messenger messenger) {
        this.clients.remove(messenger);
    }

    public static synchronized ClientMessageBridge getInstance(Context context) {
        if (instance == null) {
            synchronized (ClientMessageBridge.class) {
                if (instance == null) {
                    // The application context is stored, so the Context passed by the first caller
                    // is not kept.
                    instance = new ClientMessageBridge(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ClientMessageBridge(Context context) {
        this.context = context;
    }

    private void broadcast(int action, Bundle bundle) {
        Message msg = Message.obtain();
        msg.what = action;
        if (bundle != null) {
            msg.setData(bundle);
        }
        // iterate backwards so that dead clients can be removed while sending
        for (int i = this.clients.size() - 1; i >= 0; i--) {
            try {
                this.clients.get(i).send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                this.clients.remove(i);
            }
        }
    }

    private void addClient(Messenger messenger) {
        this.clients.add(messenger);
        // The current connection, charger and device snapshot is broadcast, so besides the new
        // client every already registered client receives these three messages again.
        sendConnection(BleDeviceManager2.connectionState);
        sendChargerInfo(BleDeviceManager2.currentCharger);
        sendDeviceInfo(BleDeviceManager2.currentDevice);
    }

    public void setProfile(Profile profile) {
        Profile oldProfile = AccountSession.getInstance(this.context).getProfileLiveData().getValue();
        // A manual connect is cancelled only when a profile was already selected and the new one
        // is null or has a different id; for example, switching from profile A to profile B
        // cancels it, but selecting A when none was selected does not.
        if ((oldProfile != null && profile == null) || (oldProfile != null && !ObjectsCompat.equals(oldProfile.getProfileId(), profile.getProfileId()))) {
            DeviceConnector.getInstance(this.context).cancelManualConnect();
        }
        // The new profile is selected in every case, including null.
        AccountSession.getInstance(this.context).selectProfile(profile);
    }

    public void startScan() {
        DeviceConnector.getInstance(this.context).startScan();
    }

    public void stopScan() {
        DeviceConnector.getInstance(this.context).stopScan();
    }

    public void disconnectDevice() {
        DeviceConnector.getInstance(this.context).disconnect();
    }

    public void sendChargerInfo(ChargerInfoModel chargerInfoModel) {
        if (chargerInfoModel != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("chargerInfo", chargerInfoModel);
            broadcast(2, bundle);
            return;
        }
        // A null charger still sends code 2, but with no Bundle, so clients find no "chargerInfo"
        // entry.
        sendCommand(2);
    }

    public void sendConnection(ConnectionState connectionState) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("connection", connectionState);
        broadcast(1, bundle);
    }

    public void sendDeviceInfo(Device deviceInfo) {
        if (deviceInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("deviceInfo", deviceInfo);
            broadcast(3, bundle);
            return;
        }
        sendCommand(3);
    }

    public void startDeviceScan() {
        // Incoming code 4 reaches this method, which calls connectLast on DeviceConnector.
        DeviceConnector.getInstance(this.context).connectLast();
    }

    public void connectDevice(Device deviceInfo) {
        DeviceConnector.getInstance(this.context).connectManual(deviceInfo);
    }

    public void stopDeviceScan() {
        // Incoming code 14 reaches this method, which calls flushUploads on DeviceConnector.
        DeviceConnector.getInstance(this.context).flushUploads();
    }

    public void refreshDevice() {
        DeviceConnector.getInstance(this.context).refresh();
    }

    public IBinder bind(TransmissionServer transmissionServer) {
        this.transmissionServer = transmissionServer;
        // Every bound client talks to this one Messenger, so all requests share the handler above.
        return this.messenger.getBinder();
    }

    public void setAccount(Account account) {
        AccountSession.getInstance(this.context).onSignIn(account);
    }

    public void logout() {
        AccountSession.getInstance(this.context).signOut();
    }

    public void sendConnectError(Device deviceInfo, int error) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceInfo", deviceInfo);
        // The int error is boxed so it can be stored as a Serializable next to the device.
        bundle.putSerializable("connectError", Integer.valueOf(error));
        broadcast(6, bundle);
    }

    public void sendDeviceConnected(Device deviceInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceInfo", deviceInfo);
        broadcast(9, bundle);
    }

    public void sendDeviceConnecting(Device deviceInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceInfo", deviceInfo);
        broadcast(8, bundle);
    }

    public void release() {
        this.clients.clear();
        // Clearing the static field makes the next getInstance build a fresh bridge with an empty
        // client list.
        instance = null;
    }

    public void requestUpload() {
        // Code 11 carries no payload; TemperatureDataHandler calls this after twenty counted
        // missed readings.
        sendCommand(11);
    }

    public void sendDeviceData(Device deviceInfo, Boolean result) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceInfo", deviceInfo);
        bundle.putSerializable("data", result);
        broadcast(10, bundle);
    }

    public void sendDeviceUpdate(Device deviceInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", deviceInfo);
        broadcast(13, bundle);
    }

    public void sendMonitoringStarted() {
        sendCommand(14);
    }

    public void sendMonitoringStopped() {
        sendCommand(15);
    }

    public void sendTemperature(Temperature temperature) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("temerature", temperature);
        broadcast(4, bundle);
    }
}
