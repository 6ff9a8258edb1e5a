package app.mvp;

/**
 * The pairing screen that hosts the scan and QR-code pages; resetView shows the scan page anew.
 */
public interface ConnectFatherView extends DeviceView {

     void resetView();
}
