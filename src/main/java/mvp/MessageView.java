package mvp;

import android.content.Intent;

import app.error.NetworkError;

/**
 * What a presenter may ask of its screen: messages, loading dialogs, closing, and starting other
 * screens (Activity and Fragment both provide those two).
 */
public interface MessageView {

    void showError(NetworkError error);

    void showToast(CharSequence msg);

    void showToastRes(int resourceId);

    void showDefaultLoading();

    void showLoadingDialog(boolean cancelable);

    void dismissLoading();

    void close();

    boolean isViewAlive();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);
}
