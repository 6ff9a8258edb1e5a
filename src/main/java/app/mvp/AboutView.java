package app.mvp;

import mvp.MessageView;

/**
 * The about screen: shows the version label.
 */
public interface AboutView extends MessageView {

    void showVersion(String version);
}
