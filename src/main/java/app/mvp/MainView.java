package app.mvp;

/**
 * The main screen with its tabs; showGuide shows the equipment tab's first-run guide.
 */
public interface MainView extends DeviceView {

    void showGuide();
}
