package com.brirotro.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirotro.sdk.core.hr.HRCalculator;
import com.brirotro.sdk.core.hr.HRResult;
import com.brirotro.sdk.core.qrs.QRSDetector;
import com.brirotro.sdk.core.qrs.QRSResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

/** Job 8: QRS detection and HR from RRI on made-up ECG, through the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EcgAlgorithmsTest {

    /** 128 Hz ECG: baseline wander, noise and a sharp R wave every rrMs. */
    static int[] ecg(int seconds, int rrMs, long seed) {
        Random random = new Random(seed);
        int[] v = new int[seconds * 128];
        for (int i = 0; i < v.length; i++) {
            double t = i / 128.0;
            v[i] = (int) (200 * Math.sin(2 * Math.PI * 0.3 * t) + random.nextGaussian() * 15);
        }
        int period = rrMs * 128 / 1000;
        for (int r = period / 2; r < v.length; r += period) {
            v[r - 1] += 600;
            v[r] += 2000;
            if (r + 1 < v.length) v[r + 1] += 500;
        }
        return v;
    }

    @Test
    public void qrsFindsRWavesAndHeartRate() {
        QRSDetector detector = new QRSDetector();
        detector.reset();
        int[] signal = ecg(12, 750, 1);
        QRSResult last = null;
        for (int s = 0; s < 12; s++) {
            int[] packet = java.util.Arrays.copyOfRange(signal, s * 128, (s + 1) * 128);
            last = detector.calculate(packet, 1, 128);
        }
        assertEquals(0, last.code);
        assertEquals(80, last.HR, 1);          // 60000 / 750
        assertTrue(last.rri[0] >= 740 && last.rri[0] <= 760);
        assertEquals(128, last.ecg.length);
        detector.destroy();
    }

    @Test
    public void hrCalculatorReplacesAnArtifactInterval() {
        HRCalculator calculator = new HRCalculator();
        calculator.init();
        long time = 1_000_000L;
        for (int i = 0; i < 6; i++) {
            calculator.calculate(time += 1000, new int[]{800, 0, 0, 0, 0});
        }
        HRResult result = calculator.calculate(time + 1000, new int[]{300, 810, 0, 0, 0});
        assertTrue(result.is_modified);
        assertArrayEquals(new int[]{800, 810, 0, 0, 0}, result.dest_rri);
        assertEquals(75, result.hr);
        calculator.destroy();
    }
}
