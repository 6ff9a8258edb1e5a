package app.mvp;

import mvp.MessageView;

/**
 * The feedback screen: feedback type, text and contact, closed once the feedback is sent.
 */
public interface FeedbackView extends MessageView {

    void onFeedbackSent();

    String getContact();

    String getFeedback();

    int getFeedbackType();
}
