/*
 * Checks the SDK's signal algorithms on synthetic data: QRSDetector, HRCalculator, BaseLineRemover
 * and SampleDataCache. ecg builds a reproducible 128 Hz trace from a seed, and second wraps one
 * 128-sample slice of it in a SampleData with a fixed heart rate and motion, so every asserted
 * value traces back to those inputs. Vv330JobsTest reuses ecg for its patch packets.
 */
package com.brirotro.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirotro.sdk.core.hr.HRCalculator;
import com.brirotro.sdk.core.hr.HRResult;
import com.brirotro.sdk.core.qrs.QRSDetector;
import com.brirotro.sdk.core.qrs.QRSResult;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.BaseLineRemover;
import com.brirotro.sdk.open.DataSet;
import com.brirotro.sdk.open.SampleDataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Random;

/** QRS detection and HR from RRI on made-up ECG, through the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EcgAlgorithmsTest {

    /** 128 Hz ECG: baseline wander, noise and a sharp R wave every rrMs. */
    public static int[] ecg(int seconds, int rrMs, long seed) {
        // With a fixed seed, the same call always returns the same signal.
        Random random = new Random(seed);
        int[] v = new int[seconds * 128];
        for (int i = 0; i < v.length; i++) {
            double t = i / 128.0;
            // A 0.3 Hz wander of amplitude 200 plus Gaussian noise with standard deviation 15.
            v[i] = (int) (200 * Math.sin(2 * Math.PI * 0.3 * t) + random.nextGaussian() * 15);
        }
        // The RR interval in samples is truncated: 750 ms gives exactly 96, but 800 ms gives 102
        // (from 102.4), so that signal's true interval is about 797 ms.
        int period = rrMs * 128 / 1000;
        // The first R wave comes at half a period, so r - 1 is never negative.
        for (int r = period / 2; r < v.length; r += period) {
            v[r - 1] += 600;
            v[r] += 2000;
            // Only the sample after the peak can run past the end of the array.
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
            // The signal is fed one second at a time and only the last result is kept, which
            // reflects the detector's state after 12 s.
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
            // Six seconds of steady 800 ms intervals, 1 s apart, build the history that the
            // artefact is judged against.
            calculator.calculate(time += 1000, new int[]{800, 0, 0, 0, 0});
        }
        // 300 ms is far off the 800 ms history, so it is replaced by 800; hr 75 equals 60000 /
        // 800.
        HRResult result = calculator.calculate(time + 1000, new int[]{300, 810, 0, 0, 0});
        assertTrue(result.is_modified);
        assertArrayEquals(new int[]{800, 810, 0, 0, 0}, result.dest_rri);
        assertEquals(75, result.hr);
        calculator.destroy();
    }

    /**
     * Takes 128 samples starting at from, with a fixed hr of 70 and two Motion readings whose
     * first components are 1 and 4.
     */
    static SampleData second(int[] ecg, int from, long time) {
        SampleData s = new SampleData();
        s.setTime(time);
        s.putData(DataType.DataKey.time, time);
        s.putData(DataType.DataKey.ecgFrequency, 128);
        s.putData(DataType.DataKey.hr, 70);
        s.putData(DataType.DataKey.ecg, java.util.Arrays.copyOfRange(ecg, from, from + 128));
        s.putData(DataType.DataKey.acc, new Motion[]{new Motion(1, 2, 3), new Motion(4, 5, 6)});
        return s;
    }

    /** BaseLineRemover: the middle of three continuous seconds comes out without its baseline wander. */
    @Test
    public void baselineRemoverTakesOutTheWander() {
        int[] ecg = ecg(3, 800, 5);
        for (int i = 0; i < ecg.length; i++) {
            // Adds an offset of 1500 and a drift of 2 per sample, which reaches 766 at the last of
            // the 384 samples.
            ecg[i] += 1500 + i * 2; // offset and drift
        }
        BaseLineRemover remover = new BaseLineRemover(new Device("C0:11:22:33:44:59", "VV330", -60), new BaseLineRemover.Listener() {
            @Override public void onDataPop(Device device, SampleData out) { }
            @Override public void onDataDiscontinuous(Device device, List<SampleData> cacheList) { }
            @Override public void onDataDiscontinous(Device device, List<SampleData> cacheList) { }
            @Override public void onError(Device device, int errorCode, String errorMsg) { }
        });
        remover.handle(second(ecg, 0, 10_000));
        remover.handle(second(ecg, 128, 11_000));
        // The remover answers one second late: the third call returns the middle second, at 11000.
        SampleData middle = remover.handle(second(ecg, 256, 12_000));
        assertEquals(11_000L, middle.getTime().longValue());
        int[] clean = (int[]) middle.getData(DataType.DataKey.denoiseEcg);
        double mean = 0;
        int peak = 0;
        for (int v : clean) {
            mean += v / 128.0;
            peak = Math.max(peak, v);
        }
        // A mean near zero shows the offset and drift are gone, and a peak above 1500 shows the
        // 2000 R spikes survive.
        assertTrue("mean " + mean, Math.abs(mean) < 100);
        assertTrue("R waves kept, peak " + peak, peak > 1500);
    }

    /** A full window of 60 samples becomes a DataSet. */
    @Test
    public void sampleDataCacheBuildsADataSetWhenFull() {
        SampleDataCache cache = new SampleDataCache();
        int[] ecg = ecg(61, 800, 9);
        for (int i = 0; i < 59; i++) {
            // 59 seconds, one short of the window.
            cache.addData(second(ecg, i * 128, 1000L * i));
        }
        assertEquals(null, cache.getDataSet());
        // Two more make 61; set.ecg[0] equals second 1, so the oldest second is left out and the
        // set holds the latest 60.
        cache.addData(second(ecg, 59 * 128, 59_000), second(ecg, 60 * 128, 60_000));
        DataSet set = cache.getDataSet();
        assertEquals(60, set.ecg.length);
        assertArrayEquals(java.util.Arrays.copyOfRange(ecg, 128, 256), set.ecg[0]);
        assertEquals(70, set.hr[59]);
        assertArrayEquals(new int[]{5000, 5000}, set.times[0]);
        // x holds the first components of the two Motions.
        assertArrayEquals(new int[]{1, 4}, set.x[0]);
        assertEquals(1000, set.magnification);
    }
}
