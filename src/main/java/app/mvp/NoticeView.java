package app.mvp;

import mvp.MessageView;

/**
 * MessageView that can show a notice string.
 */
public interface NoticeView extends MessageView {

    void showNotice(String message);
}
