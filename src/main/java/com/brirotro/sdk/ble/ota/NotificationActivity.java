/*
 * Target of the DFU service's notification; it finishes in onCreate, so it shows no screen of its
 * own.
 */
package com.brirotro.sdk.ble.ota;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
