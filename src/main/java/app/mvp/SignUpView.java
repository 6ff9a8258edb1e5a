package app.mvp;

import mvp.MessageView;

/**
 * The sign-up (or bind-phone) screen.
 */
public interface SignUpView extends MessageView {

    void setSmsButtonText(CharSequence txt);

    /** A new account is registered: go on to the main screen. */
    void navigateToMain();

    /** The phone of the account is bound: close the screen. */
    void onFinished();
}
