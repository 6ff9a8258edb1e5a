package app.mvp;

import com.brirotro.zalnolia.model.Profile;

/**
 * The profile-info screen: shows the profile's age range, nickname, gender and avatar.
 */
public interface ProfileInfoView extends SelectPhotoView {

    void showAgeRange(String ageRange);

    void showNickname(String nickname);

    void showGender(String gender);

    void showAvatar(Profile profile);
}
