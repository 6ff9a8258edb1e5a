package app.event;

/**
 * EventBus event: the remote monitoring link is up or down.
 */
public class RemoteConnectionEvent {
    public final boolean connected;

    public RemoteConnectionEvent(boolean connected) {
        this.connected = connected;
    }
}
