package app.event;

/**
 * EventBus event: the location provider was switched on or off.
 */
public class LocationChangedEvent {
    public final boolean enabled;

    public LocationChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
