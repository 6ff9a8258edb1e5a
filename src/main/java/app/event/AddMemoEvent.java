package app.event;

/**
 * EventBus event: a memo was added (the memo list refreshes).
 */
public class AddMemoEvent {
}
