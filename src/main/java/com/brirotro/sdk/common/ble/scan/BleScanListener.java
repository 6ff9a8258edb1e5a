package com.brirotro.sdk.common.ble.scan;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Raw scan progress: start, each advertisement, stop (timeout or request), error.
 */
public interface BleScanListener {

    void onStart();

    void onScanResult(ScanResult result);

    void onStop();

    void onError(int code, String msg);
}
