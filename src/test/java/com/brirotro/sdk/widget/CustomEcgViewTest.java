/*
 * Lays out a CustomEcgView at 1000 × 400 px, feeds it two one-second ECG samples and lets its
 * paced drawing turn them into points, then draws to a bitmap and checks one point's value, time
 * and height. The test advances the main looper and real time until at least 100 points are in
 * pointList, and stops the updates before reading it.
 */
package com.brirotro.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live ECG strip takes samples, paces their points onto the paper and draws them. */
@RunWith(RobolectricTestRunner.class)
public class CustomEcgViewTest {

    /**
     * Time is set both on the sample and under the time key, with 128 values per second at a
     * magnification of 1000.
     */
    static SampleData sample(long time, int[] ecg) {
        SampleData s = new SampleData();
        s.setTime(time);
        s.putData(DataType.DataKey.time, time);
        s.putData(DataType.DataKey.ecgFrequency, 128);
        s.putData(DataType.DataKey.magnification, 1000);
        s.putData(DataType.DataKey.ecg, ecg);
        return s;
    }

    @Test
    public void samplesBecomePointsOnThePaper() throws Exception {
        CustomEcgView view = new CustomEcgView(ApplicationProvider.getApplicationContext());
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 400);
        view.setup(new Device("C0:11:22:33:44:59", "ECGRec_A001", -60));
        // Layout and setup give the view a display capacity between zero and the 1000 px width.
        assertTrue(view.maxDisplayPoints > 0 && view.maxDisplayPoints < 1000);

        int[] ecg = new int[128];
        // With magnification 1000 a value of 1000 reads as 1 mV.
        ecg[64] = 1000; // one R wave of 1 mV
        view.update(sample(10_000, ecg));
        view.update(sample(11_000, ecg));
        // At most 400 rounds of 20 ms looper time and 5 ms real sleep; the loop ends early once
        // 100 points exist.
        for (int i = 0; i < 400 && view.pointList.size() < 100; i++) {
            // the paced drawing runs on the view's own thread by the (shadowed) clock
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        view.stopUpdate();

        assertTrue("points " + view.pointList.size(), view.pointList.size() >= 100);
        CustomEcgView.EcgPoint r = view.pointList.get(64);
        assertEquals(1.0f, r.mv, 1e-6f);
        // Index 64 comes from the second sample: 11 000 + 64 × 1000 / 128 = 11 000 + 500 = 11 500
        // ms.
        assertEquals(11_000 + 64 * 1000 / 128, r.time);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 400, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // 1 mV at 10 mm/mV stands 10 mm above the middle line
        assertEquals(200 - 10 * view.pixelsPerMM, r.y, 0.01f);
        view.destroy();
    }
}
