/*
 * Fourth walkthrough step, reached either in order or by skipping from the first step, with three
 * exits. Next continues to PairAfterActivity5, skip leaves the walkthrough for DashboardActivity,
 * and the back view reopens PairAfterActivity3. Each exit starts a fresh activity and finishes
 * this one, and the hardware back key is consumed.
 */
package com.brirotro.zalnolia.app.ftue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.e;
import android.view.KeyEvent;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.DashboardActivity;
import com.brirotro.zalnolia.app.util.TemperatureConverter;

public class PairAfterActivity4 extends e implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_after4);
        TemperatureConverter.initActivity(this);

        findViewById(R.id.pair_after4_next_btn).setOnClickListener(this);
        findViewById(R.id.pair_after4_skip_btn).setOnClickListener(this);
        findViewById(R.id.back_tv).setOnClickListener(this); //back to PairAfterActivity3
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.pair_after4_next_btn:

            Intent intent1 = new Intent(this, PairAfterActivity5.class);
            startActivity(intent1);
            this.finish();

            break;
        case R.id.pair_after4_skip_btn:

            // Skipping here bypasses step five entirely.
            Intent intent2 = new Intent(this, DashboardActivity.class);
            startActivity(intent2);
            this.finish();

            break;
        case R.id.back_tv:

            // Going back starts a new PairAfterActivity3 rather than returning to an earlier one,
            // because that screen finished itself when it opened this one.
            Intent intent3 = new Intent(this, PairAfterActivity3.class);
            startActivity(intent3);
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
