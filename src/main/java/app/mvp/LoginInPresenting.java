package app.mvp;

import mvp.Presenter;

/**
 * Presenter of the sign-in screen: phone and password, or WeChat.
 */
public interface LoginInPresenting extends Presenter {

    void onLoginClick(String phone, String password);

    void onWeChatLoginClick();

    void registerWxCallback();

    void setPhoneCode(String phoneCode);
}
