package app.mvp;

import mvp.MessageView;

/**
 * A screen that shows temperatures over a time range (the monitor and history screens).
 */
public interface DateRangeView extends MessageView {
}
