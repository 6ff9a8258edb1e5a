/*
 * Feeds made samples through one-step interceptor chains: an AFib step that reports events to a
 * listener, and a temperature-compensation step that rewrites the temperature keys of each sample
 * in place. Both tests share the VV330 device built before each test. The temperature test also
 * builds the device's ECG master and hands it to the step; the compensation and calibration values
 * stored on it decide the expected numbers.
 */
package com.brirotro.sdk.data.stream;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.DeviceJobsTest;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.data.stream.afib.AfibEventInterceptor;
import com.brirotro.sdk.data.stream.process.TemperatureCompensationInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.Event;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** AFib/pause detection and temperature compensation through the interceptor chain on made samples. */
@RunWith(RobolectricTestRunner.class)
public class EcgEventsAndTemperatureTest {

    private Application app;
    private Device device;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        VitalClient.getInstance().init(app, new VitalClient.Builder());
        device = new Device("C0:11:22:33:44:70", "ECGRec_C003", -60);
        device.setModel(DeviceModel.VV330);
    }

    /**
     * Builds one second of input holding only its RR intervals and activity set to false, with no
     * ECG.
     */
    private static SampleData sample(long time, int[] rri) {
        SampleData data = new SampleData();
        data.setTime(time);
        data.putData(DataType.DataKey.rri, rri);
        data.putData(DataType.DataKey.activity, false);
        return data;
    }

    /** A pause (an interval of 3 s) in the first 30-second window, then ten irregular windows: an AFib episode starts. */
    @Test
    public void irregularRhythmStartsAnAfibEpisodeAndAPauseIsReported() {
        List<Event> events = new ArrayList<>();
        DataReceiveListener listener = DeviceJobsTest.dataReceiver(data -> events.add((Event) data.get("event")));
        DataInterceptorChain chain = new DataInterceptorChain()
                .addInterceptor("afib", new AfibEventInterceptor(device, listener, false)).build();
        long t0 = 1_773_489_600_000L;
        for (int s = 0; s < 300; s++) {
            // Second 15 carries a single 3000 ms interval; every other second alternates between
            // {520, 940} and {780, 430}, so neighbouring intervals swing by several hundred
            // milliseconds across all 300 seconds, ten 30-second windows.
            int[] rri = s == 15 ? new int[]{3000} : s % 2 == 0 ? new int[]{520, 940} : new int[]{780, 430};
            chain.process(sample(t0 + s * 1000L, rri));
        }

        // Exactly two events reach the listener: the pause and the start of the AFib episode.
        assertEquals(2, events.size());
        assertEquals(Event.EventType.Pause, events.get(0).eventType);
        // The pause is stamped with the start of its window, t0, not with second 15 where the long
        // interval sits.
        assertEquals(t0, events.get(0).startTime);
        assertEquals(Event.EventType.AFib, events.get(1).eventType);
        assertEquals(Event.Tag.Start, events.get(1).eventTag);
        assertEquals(t0, events.get(1).startTime);
        // The episode ends at the time of the last sample, second 299.
        assertEquals(t0 + 299_000L, events.get(1).endTime);
    }

    /** Firmware 2.2: the stored compensation is added, the result smoothed over a minute and offset by the skip-temperature calibration. */
    @Test
    public void temperatureIsCompensatedSmoothedAndCalibrated() {
        DeviceInfoUtils.setFwVersion(device, "2.2.0.0010");
        DeviceMaster_ECG master = new DeviceMaster_ECG(app, DeviceHub.getInstance(), device);
        // With compensation 0.3 and skip calibration 0.2 the expected values are: first 36.0 + 0.3
        // = 36.3; second 36.4 + 0.3 = 36.7; their mean 36.5, as both fall within one minute;
        // calibrated 36.5 + 0.2 = 36.7.
        master.setTemperatureCompensation(0.3f);
        master.inputSkipTempCalibration(0.2f);
        DataInterceptorChain chain = new DataInterceptorChain()
                .addInterceptor("temp_compensation", new TemperatureCompensationInterceptor(device, false, master)).build();
        long t0 = 1_773_489_600_000L;

        SampleData first = new SampleData();
        first.setTime(t0);
        first.putData(DataType.DataKey.temperature, 36.0f);
        chain.process(first);
        SampleData second = new SampleData();
        second.setTime(t0 + 10_000L);
        second.putData(DataType.DataKey.temperature, 36.4f);
        chain.process(second);

        // The step writes back into the sample objects, so the first sample's temperature is
        // already replaced when read here after both passes.
        assertEquals(36.3f, (Float) first.getData(DataType.DataKey.temperature), 0.001f);
        assertEquals(36.7f, (Float) second.getData(DataType.DataKey.tempInCompensation), 0.001f);
        assertEquals(36.5f, (Float) second.getData(DataType.DataKey.temperature), 0.001f); // mean of the minute
        assertEquals(36.7f, (Float) second.getData(DataType.DataKey.calibratedTemp), 0.001f);
        // The reading as it came in is kept as a string under rawTemp.
        assertEquals("36.4", second.getData(DataType.DataKey.rawTemp));
    }
}
