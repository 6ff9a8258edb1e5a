package event;

import com.brirotro.zalnolia.model.MemoModel;

import app.event.AddMemoEvent;

/**
 * EventBus event: a memo was added. EventBus also hands it to subscribers of AddMemoEvent.
 */
public class MemoAddedEvent extends AddMemoEvent {
    public final MemoModel memo;

    public MemoAddedEvent(MemoModel memo) {
        this.memo = memo;
    }
}
