package com.brirotro.zalnolia.contract;

public interface EquipmentContract {

    interface Presenter extends DeviceContract.Presenter{

        /**
         * Takes no arguments, so the implementation decides what to reload.
         */
        void refreshEquipment();
    }
}
