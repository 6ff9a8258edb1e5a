package app.mvp;

import mvp.MessageView;

/**
 * First step of a password reset: the phone number and the SMS code button.
 */
public interface ForgotPassword1View extends MessageView {

    void setSmsText(CharSequence text);

    void setUsername(CharSequence text);
}
