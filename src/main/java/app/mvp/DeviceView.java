package app.mvp;

import mvp.MessageView;

/**
 * View of a device screen; adds nothing to MessageView.
 */
public interface DeviceView extends MessageView {

}
