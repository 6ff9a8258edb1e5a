package app.callback2;

import device.BleDevice;

/**
 * Sends session events to registered listeners on the main thread, the same way as
 * DeviceEventDispatcher. Each loop walks a copy of the list, so a callback may unregister without
 * disturbing the loop.
 */
public class SessionEventDispatcher {
    /**
     * Notify all listeners that the session finished.
     */
    public static final void notifyFinished() {
        ListenerRegistry.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                for (SessionListener listener : ListenerRegistry.getInstance().getSessionListeners()) {
                    listener.onFinished();
                }
            }

        });
    }

    /**
     * Notify all listeners that the session is in progress.
     * @param device See {@link BleDevice}
     */
    public static final void notifyProgress(final BleDevice device) {
        ListenerRegistry.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                for (SessionListener listener : ListenerRegistry.getInstance().getSessionListeners()) {
                    listener.onProgress(device);
                }
            }

        });
    }

    /**
     * Notify all listeners that the session started.
     */
    public static final void notifyStarted() {
        ListenerRegistry.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                for (SessionListener listener : ListenerRegistry.getInstance().getSessionListeners()) {
                    // notifyStarted is delivered as onStart.
                    listener.onStart();
                }
            }

        });
    }

    /**
     * Any listener that wants to receive session events should implement this interface.
     */
    public interface SessionListener {
        void onFinished();

        void onProgress(BleDevice device);

        void onStart();
    }
}
