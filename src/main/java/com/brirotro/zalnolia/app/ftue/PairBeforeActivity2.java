/*
 * Second step before pairing: its single button opens PairActivity with isFTUEProgress set to true
 * and finishes this screen, and the back key is consumed.
 */
package com.brirotro.zalnolia.app.ftue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.e;
import android.view.KeyEvent;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.PairActivity;
import com.brirotro.zalnolia.app.util.TemperatureConverter;

public class PairBeforeActivity2 extends e implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_before2);
        TemperatureConverter.initActivity(this);

        findViewById(R.id.pair_before2_next_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.pair_before2_next_btn:

        	Intent intent = new Intent(this, PairActivity.class);
        	// The extra key must match the one PairBeforeActivity1 uses on its skip path, so
        	// PairActivity gets the same flag by either route.
        	intent.putExtra("isFTUEProgress", true);
            startActivity(intent);
            this.finish();

            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Consuming back keeps this screen open, so the button is its only exit.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
