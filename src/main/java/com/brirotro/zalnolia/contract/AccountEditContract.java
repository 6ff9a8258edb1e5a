package com.brirotro.zalnolia.contract;

public interface AccountEditContract {

    /**
     * Photo selection comes from the parent interface; this adds only submitting the edit.
     */
    interface Presenter extends SelectPhotoContract.ISelectPhotoPresenter {
        void submitEdit();
    }
}
