/*
 * Second walkthrough step: its one button opens PairAfterActivity3 and finishes this screen, and
 * the back key is consumed so the user cannot leave any other way.
 */
package com.brirotro.zalnolia.app.ftue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.e;
import android.view.KeyEvent;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.util.TemperatureConverter;

public class PairAfterActivity2 extends e implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_after2);
        TemperatureConverter.initActivity(this);

        findViewById(R.id.pair_after2_next_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.pair_after2_next_btn:

            Intent intent = new Intent(this, PairAfterActivity3.class);
            startActivity(intent);
            // Finishing here keeps only one walkthrough screen alive at a time, since each step
            // starts the next and then closes itself.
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
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
