package app.mvp;

import mvp.Presenter;

/**
 * Presenter of the second reset step: submits the new password twice.
 */
public interface ForgotPassword2Presenting extends Presenter {

    void onSubmit(String password, String confirmPassword);
}
