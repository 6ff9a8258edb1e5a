/*
 * Each test gets its own temporary folder from the TemporaryFolder rule. The first writes two
 * samples, takes one off, flushes and closes the queue, then opens a second queue on the same
 * folder and name to read back what is left; the second hands the constructor a plain file.
 */
package com.brirotro.sdk.open.queue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * ECG samples queued in the FlatBuffers disk queue come back whole after a restart, and a
 * sample taken before the restart stays taken.
 */
public class SampleQueueTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void queuedSamplesSurviveReopening() throws Exception {
        File dir = tmp.newFolder();
        SampleData sample = new SampleData();
        sample.setDeviceID("AA:BB:CC:DD:EE:01");
        sample.setDeviceName("ECGRec_01");
        sample.setDeviceModel(DeviceModel.VV330);
        sample.setTime(1_700_000_000_000L);
        sample.putData(DataType.DataKey.ecg, new int[]{10, -20, 30});
        sample.putData(DataType.DataKey.acc, new Motion[]{new Motion(1, 2, 3), new Motion(4, 5, 6)});
        // accOffset pairs with the acc array by index, so the second motion comes back with offset
        // 40.
        sample.putData(DataType.DataKey.accOffset, new int[]{0, 40});
        sample.putData(DataType.DataKey.temperature, 36.5f);
        sample.putData(DataType.DataKey.leadOn, true);

        SampleData first = new SampleData();
        first.setDeviceID("AA:BB:CC:DD:EE:01");
        first.setTime(1_699_999_999_000L);

        FBS_SampleDataQueue queue = new FBS_SampleDataQueue(dir.getPath(), "AABBCCDDEE01");
        queue.add(first, sample);
        // remove hands back the first sample added, the older one.
        assertEquals(Long.valueOf(1_699_999_999_000L), queue.remove(true).getTime());
        queue.flush();
        queue.close();

        FBS_SampleDataQueue reopened = new FBS_SampleDataQueue(dir.getPath(), "AABBCCDDEE01");
        // The sample removed before closing does not come back: one entry is left.
        assertEquals(1, reopened.size());
        SampleData back = reopened.remove(true);
        assertEquals("ECGRec_01", back.getDeviceName());
        assertEquals(DeviceModel.VV330, back.getDeviceModel());
        assertEquals(Long.valueOf(1_700_000_000_000L), back.getTime());
        assertArrayEquals(new int[]{10, -20, 30}, (int[]) back.getData(DataType.DataKey.ecg));
        Motion[] acc = back.getData(DataType.DataKey.acc);
        assertEquals(2, acc.length);
        assertEquals(5, acc[1].getY());
        assertEquals(Integer.valueOf(40), acc[1].getOffset());
        assertEquals(36.5f, (Float) back.getData(DataType.DataKey.temperature), 0f);
        assertEquals(Boolean.TRUE, back.getData(DataType.DataKey.leadOn));
        // Removing the last entry empties the reopened queue.
        assertEquals(0, reopened.size());
        reopened.close();
    }

    @Test
    public void queueThatCannotBeOpenedFailsAtOnce() throws Exception {
        // newFile creates a regular file, so the path names no folder.
        File notAFolder = tmp.newFile();
        assertThrows(IllegalStateException.class, () -> new FBS_SampleDataQueue(notAFolder.getPath(), "AABBCCDDEE01"));
    }
}
