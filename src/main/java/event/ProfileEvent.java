package event;

import com.brirotro.zalnolia.model.Profile;

/**
 * EventBus event: a member profile was added.
 */
public class ProfileEvent {
    public final Profile profile;

    public ProfileEvent(Profile profile) {
        this.profile = profile;
    }
}
