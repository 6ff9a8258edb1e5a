package app.event;

/**
 * EventBus event: the connected patch was lost.
 */
public class DeviceLostEvent {
}
