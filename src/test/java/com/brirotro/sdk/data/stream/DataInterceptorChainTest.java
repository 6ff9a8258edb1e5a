/*
 * Runs ten seconds of made-up ECG through a two-step chain, a QRS step added first and a post step
 * that hands results to a listener, and checks what the listener collects. Each loop pass cuts one
 * 128-sample second from the signal, stamps it one second after the previous one and pushes it
 * through the chain. The asserts then read the heart rate, RR interval and device type off the
 * ninth output.
 */
package com.brirotro.sdk.data.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.DeviceJobsTest;
import com.brirotro.sdk.data.stream.post.PostInterceptor;
import com.brirotro.sdk.data.stream.qrs.QRSInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.model.common.IVitalData;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.core.EcgAlgorithmsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ECG samples through the QRS step of the sample pipeline to the app's data receiver. */
@RunWith(RobolectricTestRunner.class)
public class DataInterceptorChainTest {

    @Test
    public void qrsStepGivesHeartRateToTheReceiver() {
        Application app = ApplicationProvider.getApplicationContext();
        VitalClient.getInstance().init(app, new VitalClient.Builder());
        Device device = new Device("C0:11:22:33:44:71", "ECGRec_71", -60);
        device.setModel(DeviceModel.VV330);
        List<IVitalData> received = new ArrayList<>();
        // The receiver keeps only the "data" entry of each delivered map, cast to IVitalData, so
        // the list holds one item per delivery.
        DataReceiveListener listener = DeviceJobsTest.dataReceiver(data -> received.add((IVitalData) data.get("data")));
        DataInterceptorChain chain = new DataInterceptorChain()
                .addInterceptor("key_qrs", new QRSInterceptor(device, false))
                .addInterceptor("post", new PostInterceptor(device, listener))
                .build();

        int[] signal = EcgAlgorithmsTest.ecg(10, 750, 3); // R wave every 750 ms (80 bpm)
        long time = 1_600_000_000_000L;
        for (int s = 0; s < 10; s++) {
            SampleData data = new SampleData();
            data.deviceID = device.getId();
            data.setTime(time + s * 1000L);
            data.putData(DataType.DataKey.ecgFrequency, 128);
            // Sample s takes signal indices s*128 up to but not including (s+1)*128, e.g. 256 to
            // 383 for s = 2, which matches the 128 Hz frequency put on the sample just before.
            data.setECG(Arrays.copyOfRange(signal, s * 128, (s + 1) * 128));
            chain.process(data);
        }
        chain.destroy();

        // Each second comes out when the next one is in: the last one is still held.
        assertEquals(9, received.size());
        IVitalData last = received.get(8);
        assertEquals(time + 8000, last.getTime().longValue());
        // 750 ms between R waves gives 60000 / 750 = 80 bpm; the delta of 2 lets the rate sit
        // between 78 and 82, and the first RR interval may be off by up to 10 ms.
        assertEquals(80, last.getHR(), 2);
        int[] rri = last.getRRI();
        assertNotNull(rri);
        assertTrue(rri[0] >= 740 && rri[0] <= 760);
        assertEquals("VV330", last.getData(DataType.DataKey.deviceType));
    }
}
