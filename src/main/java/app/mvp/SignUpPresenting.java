package app.mvp;

import mvp.Presenter;

/**
 * Presenter of the sign-up screen; type 1 registers an account, type 2 binds a phone to it.
 */
public interface SignUpPresenting extends Presenter {

    int getType();

    void register(String phone, String password, String sms);

    void updateAccount(String phone, String password, String sms);

    void sendSmsCode(String phone);

    void setPhoneCode(String phoneCode);
}
