/*
 * Adds calls to load and save the profile and to edit its fields, gender and birthday to the
 * photo-selection presenter.
 */
package com.brirotro.zalnolia.contract;

public interface ProfileInfoContract {

    interface Presenter extends SelectPhotoContract.ISelectPhotoPresenter {
        void loadProfileInfo();
        void saveProfile();
        void updateProfileField(String text);
        void selectGender();
        void selectBirthday();
    }
}
