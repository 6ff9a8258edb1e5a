package com.brirotro.zalnolia.contract;

public interface MemberAddContract {

    interface Presenter extends SelectPhotoContract.ISelectPhotoPresenter{

        /**
         * Relation is a boxed Integer and may be null.
         */
        void setMemberType(Integer relation);

        void setName(String nickName);

        void setPhone(String phone);


    }
}
