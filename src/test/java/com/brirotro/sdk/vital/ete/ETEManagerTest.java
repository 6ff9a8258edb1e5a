/*
 * Feeds twenty one-second samples to an ETEManager and checks the last result its listener
 * receives. Parameters are set first and must return 1; each sample then carries 25 acceleration
 * points, one 1000 ms RR interval and lead-on, and analyzerData must accept each with 1. The
 * listener collects every ETEResult delivered along the way.
 */
package com.brirotro.sdk.vital.ete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** RR intervals and acceleration go through ETE; results come every 5 s of RR time. */
@RunWith(RobolectricTestRunner.class)
public class ETEManagerTest {

    @Test
    public void heartRateAndEnergyFromTwentySeconds() {
        ETEManager ete = new ETEManager(new Device("C0:11:22:33:44:59", "ECGRec_A001", -60), false);
        assertEquals(1, ete.setETEParameters(new ETEParameter(1, 50, 180, 100, null)));
        List<ETEResult> results = new ArrayList<>();
        ete.registerETEDataReceiveListener(results::add);
        for (int s = 0; s < 20; s++) {
            SampleData sample = new SampleData();
            com.brirotro.sdk.model.Motion[] acc = new com.brirotro.sdk.model.Motion[25];
            for (int i = 0; i < acc.length; i++) {
                // z alternates 2048 + 200 and 2048 - 200 with x and y at zero; against the
                // accAccuracy of 2048 put below, the swing is 200 / 2048 ≈ 0.098 g.
                acc[i] = new com.brirotro.sdk.model.Motion(0, 0, 2048 + (i % 2 == 0 ? 200 : -200));
            }
            sample.putData(DataType.DataKey.acc, acc);
            sample.putData(DataType.DataKey.rri, new int[]{1000});
            sample.putData(DataType.DataKey.accAccuracy, 2048);
            sample.putData(DataType.DataKey.leadOn, true);
            sample.putData(DataType.DataKey.flash, false);
            // Times step by 1000 ms, matching the one 1000 ms interval per sample.
            sample.putData(DataType.DataKey.time, 1_000_000L + s * 1000L);
            assertEquals(1, ete.analyzerData(sample));
        }
        // Twenty samples of one 1000 ms interval make 20 s of RR time; at least three results are
        // required, and the message shows how many came.
        assertTrue("results " + results.size(), results.size() >= 3);
        ETEResult last = results.get(results.size() - 1);
        // Every interval is 1000 ms, so 60000 / 1000 = 60 bpm, and with no artifacts the
        // percentage is 0.
        assertEquals(60, last.ETEcorrectedHr);
        assertEquals(0, last.ETEartifactPercent);
        // Keytel, male, 50 y, 100 kg, 60 bpm: 12.72 kJ/min = 3.04 kcal/min
        assertEquals(3.04f, last.ETEenergyExpenditure, 0.01f);
        // z alternates by 200/2048 g around 1 g: MAD 0.0977 g, 97 mg
        assertEquals(97, last.ETEmeanMAD);
        assertEquals("ETE stand-in 1.0", ete.getETEVersion());
    }
}
