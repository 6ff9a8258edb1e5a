package app.mvp;

import mvp.MessageView;

/**
 * The sign-in screen: fills in the phone last typed, and leaves for the main screen once signed in.
 */
public interface LoginInView extends MessageView {

    void showLastInputPhone(String phone);

    void navigateToMain();
}
