package app.mvp;

import mvp.MessageView;

/**
 * The "me" screen: the account header and the change-password or bind-phone entry.
 */
public interface MeView extends MessageView {

    void showChangePassword();

    void showBindPhone();

    void showAccount(String avatarUrl, String name);

    void hideChangePassword();
}
