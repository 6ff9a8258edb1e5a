package app.mvp;

/**
 * SelectPhotoView that shows messages by severity and exposes selected name and title.
 */
public interface ProfileView extends SelectPhotoView {

    void showSuccess(String message);

    void showAlert(String message);

    void showWarning(String s);

    void showInfo(String message);

    void scrollToTop();

    String getSelectedName();

    String getTitleText();
}
