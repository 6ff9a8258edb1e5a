package app.callback2;

import device.BleDevice;

/**
 * Static helpers that send device events to every registered DeviceListener on the main thread, so
 * listeners may update views directly.
 */
public class DeviceEventDispatcher {
    /**
     * Notify all listeners that the device disconnected.
     */
    public static final void notifyDisconnected() {
        // Called on the main thread, the loop runs at once; from any other thread it is queued. A
        // queued loop sees the listeners registered when it finally runs.
        ListenerRegistry.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // The registry returns a fresh copy, so a listener may unregister itself inside
                // its callback without disturbing this loop.
                for (DeviceListener listener : ListenerRegistry.getInstance().getDeviceListeners()) {
                    listener.onDisconnected();
                }
            }
        });
    }

    /**
     * Notify all listeners that data was received from the device.
     * @param device See {@link BleDevice}
     */
    public static final void notifyDataReceived(final BleDevice device) {
        ListenerRegistry.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // The same device reference is captured, so a queued task reports whatever state
                // it holds when the task runs.
                for (DeviceListener listener : ListenerRegistry.getInstance().getDeviceListeners()) {
                    listener.onDataReceived(device);
                }
            }
        });
    }

    /**
     * Notify all listeners that the device connected.
     */
    public static final void notifyConnected() {
        ListenerRegistry.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                for (DeviceListener listener : ListenerRegistry.getInstance().getDeviceListeners()) {
                    listener.onConnected();
                }
            }
        });
    }

    /**
     * Notify all listeners that the services were discovered.
     */
    public static final void notifyServicesDiscovered() {
        ListenerRegistry.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                for (DeviceListener listener : ListenerRegistry.getInstance().getDeviceListeners()) {
                    listener.onServicesDiscovered();
                }
            }
        });
    }

    /**
     * Notify all listeners that the device is ready.
     */
    public static final void notifyReady() {
        ListenerRegistry.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                for (DeviceListener listener : ListenerRegistry.getInstance().getDeviceListeners()) {
                    listener.onReady();
                }
            }
        });
    }

    /**
     * Notify all listeners that an error occurred.
     */
    public static final void notifyError() {
        ListenerRegistry.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                for (DeviceListener listener : ListenerRegistry.getInstance().getDeviceListeners()) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * Any listener that wants to receive these events should implement this interface.
     */
    public interface DeviceListener {
        void onDisconnected();

        void onDataReceived(BleDevice device);

        void onConnected();

        void onServicesDiscovered();

        void onReady();

        void onError();
    }
}
