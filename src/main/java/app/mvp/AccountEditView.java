package app.mvp;

/**
 * The account-edit screen: shows and returns nickname and gender, shows avatar and phone.
 */
public interface AccountEditView extends SelectPhotoView {

    void showNickname(String nickname);

    void showGender(String gender);

    void showPhone(String phone);

    void showAvatar(String avatarUrl);

    void onAccountSaved();

    String getGender();

    String getNickname();
}
