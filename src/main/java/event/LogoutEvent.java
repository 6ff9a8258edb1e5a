package event;

/**
 * EventBus event: the account was signed out.
 */
public class LogoutEvent {
}
