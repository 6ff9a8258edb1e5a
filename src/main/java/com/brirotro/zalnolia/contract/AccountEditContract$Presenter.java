package com.brirotro.zalnolia.contract;

/**
 * Photo selection comes from the parent interface; this adds only submitting the edit.
 */
public interface AccountEditContract$Presenter extends SelectPhotoContract$ISelectPhotoPresenter {
    void submitEdit();
}
