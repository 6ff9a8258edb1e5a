package app.mvp;

/**
 * DeviceView that can reset its view.
 */
public interface ViewportView extends DeviceView {

     void resetView();
}
