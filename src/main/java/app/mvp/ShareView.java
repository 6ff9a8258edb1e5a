package app.mvp;

import mvp.MessageView;

/**
 * A screen that shows and shares temperatures over a time range (the monitor and history screens).
 */
public interface ShareView extends MessageView {
}
