package app.mvp;

import ra.MessageView;

/**
 * MessageView that can show a status string.
 */
public interface ErrorView extends MessageView {

    void showStatusText(String status);
}
