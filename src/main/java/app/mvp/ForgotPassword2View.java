package app.mvp;

import mvp.MessageView;

/**
 * Second step of a password reset: after a successful reset the screen goes on to sign-in.
 */
public interface ForgotPassword2View extends MessageView {

    void goToSignIn(String phone);
}
