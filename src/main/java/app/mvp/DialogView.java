package app.mvp;

import mvp.MessageView;

/**
 * MessageView that can also show a plain string message.
 */
public interface DialogView extends MessageView {

    void showMessage(String message);
}
