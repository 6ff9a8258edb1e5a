package app.mvp;

import mvp.MessageView;

/**
 * The sign-in screen: fills in the phone last typed, and leaves for the main screen once signed in.
 */
public interface ToastView extends MessageView {

    void showLastInputPhone(String phone);

    void dismiss();
}
