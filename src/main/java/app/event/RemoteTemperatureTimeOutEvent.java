package app.event;

/**
 * EventBus event: the monitored member's remote temperature timed out.
 */
public class RemoteTemperatureTimeOutEvent {
}
