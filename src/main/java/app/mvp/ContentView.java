package app.mvp;

import mvp.MessageView;

/**
 * Marker type; adds nothing to MessageView.
 */
public interface ContentView extends MessageView {

}
