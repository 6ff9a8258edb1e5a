package com.brirotro.zalnolia.widget;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.zalnolia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The charger ball on the equipment tab: waiting fills it, and stopping the wait settles at 90%. */
@RunWith(RobolectricTestRunner.class)
public class WaterLevelDrawableTest {

    @Test
    public void stoppingTheWaitSettlesAtNinetyPercent() {
        WaterLevelDrawable ball = new WaterLevelDrawable(ApplicationProvider.getApplicationContext(), R.drawable.ic_circle_blue);
        try {
            ball.setLoading(true);
            ball.setLoading(false);
            // 100 px ball, 10 px wave: level 90% leaves the water top at 1 px, 99 of 110 units.
            assertEquals(9000, ball.getLevel());
        } finally {
            ball.release();
        }
    }
}
