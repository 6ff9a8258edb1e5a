package event;

import com.brirotro.zalnolia.model.Profile;

/**
 * EventBus event: a member profile was deleted.
 */
public class ProfileRemovedEvent {
    public final Profile profile;

    public ProfileRemovedEvent(Profile profile) {
        this.profile = profile;
    }
}
