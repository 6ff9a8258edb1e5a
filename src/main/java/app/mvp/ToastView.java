package app.mvp;

import mvp.MessageView;

/**
 * MessageView contract that can also show a toast and dismiss itself.
 */
public interface ToastView extends MessageView {

    void showToast(CharSequence charSequence);

    void dismiss();
}
