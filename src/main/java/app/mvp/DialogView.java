package app.mvp;

import ra.MessageView;

/**
 * MessageView that can also show a plain string message.
 */
public interface DialogView extends MessageView {

    void showMessage(String message);
}
