package app.mvp;

import ra.MessageView;

/**
 * Marker type; adds nothing to MessageView.
 */
public interface ContentView extends MessageView {

}
