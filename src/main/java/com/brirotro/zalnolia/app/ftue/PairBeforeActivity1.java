/*
 * First screen of the walkthrough before pairing. Next opens PairBeforeActivity2, while skip goes
 * straight to PairActivity with the boolean extra isFTUEProgress set to true. Both paths finish
 * this screen, and the back key is consumed, so the buttons are the only exits.
 */
package com.brirotro.zalnolia.app.ftue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.e;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.PairActivity;
import com.brirotro.zalnolia.app.util.TemperatureConverter;

public class PairBeforeActivity1 extends e implements View.OnClickListener {
    private Button nextButton;
    private Button skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_before1);
        TemperatureConverter.initActivity(this);

        nextButton = (Button) findViewById(R.id.pair_before1_next_btn);
        skipButton = (Button) findViewById(R.id.pair_before1_skip_btn);

        // One listener handles both buttons, and onClick tells them apart by view id.
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.pair_before1_next_btn:

            Intent intent1 = new Intent(this, PairBeforeActivity2.class);
            startActivity(intent1);
            this.finish();

            break;
        case R.id.pair_before1_skip_btn:

        	Intent intent2 = new Intent(this, PairActivity.class);
        	// This route and the one from PairBeforeActivity2 set the same extra, so PairActivity
        	// receives the same flag whether or not the second step was shown.
        	intent2.putExtra("isFTUEProgress", true);
            startActivity(intent2);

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
