package app.mvp;

import mvp.MessageView;

/**
 * MessageView with reset plus label, subtitle and count getters.
 */
public interface HeaderView extends MessageView {

    void reset();

    String getLabel();

    String getSubtitle();

    int getCount();
}
