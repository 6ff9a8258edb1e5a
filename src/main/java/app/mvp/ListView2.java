package app.mvp;

/**
 * ContentView showing error, warning, hint and note text.
 */
public interface ListView2 extends ContentView {

    void showErrorText(String message);

    void showWarningText(String text);

    void showHint(String text);

    void showNote(String text);
}
