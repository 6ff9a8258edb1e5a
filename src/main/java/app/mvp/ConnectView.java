package app.mvp;

import android.view.View;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * The BLE scan-and-pair screen: idle and scanning states, found devices and the end of pairing.
 */
public interface ConnectView extends DeviceView {

    void onConnected();

    void showScanningView();

    void showIdleView();

    View getCardView();

    View getConnectButton();

     void onDeviceFound(AbstractFlexibleItem adapterItem);
}
