package app.mvp;

import com.brirotro.zalnolia.model.Profile;

/**
 * MenuView showing settings name, unit, value and profile.
 */
public interface SettingsView extends MenuView {

    void showSettingsName(String s);

    void showSettingsUnit(String unit);

    void showSettingsValue(String value);

    void showSettingsProfile(Profile profile);
}
