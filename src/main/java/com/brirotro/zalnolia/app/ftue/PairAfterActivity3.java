/*
 * Third walkthrough step: its single button opens PairAfterActivity4 and finishes this screen, and
 * the back key is consumed so the screen can only be left through that button.
 */
package com.brirotro.zalnolia.app.ftue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.e;
import android.view.KeyEvent;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.util.TemperatureConverter;

public class PairAfterActivity3 extends e implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_after3);
        TemperatureConverter.initActivity(this);

        findViewById(R.id.pair_after3_next_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.pair_after3_next_btn:

            // Step four is also where the first step's skip button lands, so both routes meet
            // here.
            Intent intent = new Intent(this, PairAfterActivity4.class);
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
        // Only the back key is intercepted; all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
