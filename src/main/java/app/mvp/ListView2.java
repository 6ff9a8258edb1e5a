package app.mvp;

/**
 * DeviceView showing error, warning, hint and note text.
 */
public interface ListView2 extends DeviceView {

    void showErrorText(String message);

    void showWarningText(String text);

    void showHint(String text);

    void showNote(String text);
}
