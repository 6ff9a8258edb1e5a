package app.mvp;

import com.brirotro.zalnolia.model.Profile;

/**
 * SelectPhotoView showing settings name, unit, value and profile.
 */
public interface SettingsView extends SelectPhotoView {

    void showSettingsName(String s);

    void showSettingsUnit(String unit);

    void showSettingsValue(String value);

    void showSettingsProfile(Profile profile);
}
