package app.mvp;

import mvp.MessageView;

/**
 * MessageView with input clearing, loading, message-plus-action display and retry.
 */
public interface PromptView extends MessageView {

    void clearInput();

    void showLoading();

    void showPair(String message, String actionText);

    void onRetry();
}
