package com.brirotro.zalnolia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The activity WeChat starts with its answer (the OpenSDK names it <package>.wxapi.WXEntryActivity).
 * It passes the answer to WxManager and closes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxManager.getInstance(this).handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WxManager.getInstance(this).handleIntent(intent);
        finish();
    }
}
