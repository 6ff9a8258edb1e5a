/*
 * Shows the first screen of the walkthrough after pairing. Next opens PairAfterActivity2, and skip
 * jumps past steps two and three to PairAfterActivity4. Both paths finish this screen after
 * starting the next one. The back key is swallowed, so only the buttons leave the screen.
 */
package com.brirotro.zalnolia.app.ftue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.e;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.util.TemperatureConverter;

public class PairAfterActivity1 extends e implements View.OnClickListener {
    private Button nextButton;
    private Button skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_after1);
        TemperatureConverter.initActivity(this);

        nextButton = (Button) findViewById(R.id.pair_after1_next_btn);
        skipButton = (Button) findViewById(R.id.pair_after1_skip_btn);

        // One listener serves both buttons, and onClick picks the target by the clicked view's id.
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.pair_after1_next_btn:

            Intent intent1 = new Intent(this, PairAfterActivity2.class);
            startActivity(intent1);
            this.finish();

            break;
        case R.id.pair_after1_skip_btn:

            Intent intent2 = new Intent(this, PairAfterActivity4.class);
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
            // Returning true marks the back key as consumed, so the activity stays open instead of
            // closing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
