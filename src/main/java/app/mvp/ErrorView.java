package app.mvp;

import mvp.MessageView;

/**
 * MessageView that can show a status string.
 */
public interface ErrorView extends MessageView {

    void showStatusText(String status);
}
