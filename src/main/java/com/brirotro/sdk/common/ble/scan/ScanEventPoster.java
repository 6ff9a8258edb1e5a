package com.brirotro.sdk.common.ble.scan;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A BleScanListener with empty callbacks, for listeners that want only some of them.
 */
public abstract class ScanEventPoster implements BleScanListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onScanResult(ScanResult result) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onError(int code, String msg) {
    }
}
