package app.event;

/**
 * EventBus event: no temperature came in for too long.
 */
public class LostTemperatureEvent {
}
