package app.mvp;

/**
 * ContentView that can show a spinner.
 */
public interface ScanView extends ContentView {

    void showSpinner();
}
