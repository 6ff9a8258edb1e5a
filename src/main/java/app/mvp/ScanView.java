package app.mvp;

/**
 * DeviceView that can show a spinner.
 */
public interface ScanView extends DeviceView {

    void showSpinner();
}
