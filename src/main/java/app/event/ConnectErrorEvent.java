package app.event;

/**
 * EventBus event: connecting to the patch failed with this error code.
 */
public class ConnectErrorEvent {
    public final int code;

    public ConnectErrorEvent(int code) {
        this.code = code;
    }
}
