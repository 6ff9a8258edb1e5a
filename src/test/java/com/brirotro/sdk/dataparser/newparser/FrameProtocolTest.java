/*
 * Builds one complete 0x66 packet as 31 twenty-byte frames and feeds it frame by frame to
 * Protocol_0x66, whose callback collects decoded samples and error codes in the test's lists.
 * Every frame starts with the protocol byte and its index; the payload bytes after those two carry
 * header values, five acceleration samples, 250 big-endian ECG values and a CRC16 over the
 * payload, split across frames at fixed offsets. One test checks that the whole packet decodes to
 * one sample with every field intact; the other flips one payload bit and expects a CRC error and
 * no sample.
 */
package com.brirotro.sdk.dataparser.newparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirotro.sdk.common.utils.CRC16;
import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol;
import com.brirotro.sdk.dataparser.newparser.protocol.AckHandler;
import com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x66;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A VV330 0x66 data packet (31 frames of 20 bytes) through the frame-protocol engine. */
@RunWith(RobolectricTestRunner.class)
public class FrameProtocolTest {

    /**
     * JUnit makes a new instance for each test, so these lists start empty in both tests.
     */
    private final List<SampleData> samples = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();

    private final FrameCollector.FrameCallback callback = new FrameCollector.FrameCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public boolean onHandle(SampleData... sampleData) {
            for (SampleData data : sampleData) {
                samples.add(data);
            }
            return true;
        }

        @Override
        public void onError(int code, String msg) {
            errors.add(code);
        }
    };

    /**
     * Gives values from -1000 to 999, which fit in 16 signed bits; e.g. i = 100: 3700 % 2000 -
     * 1000 = 700.
     */
    private static int ecgValue(int i) {
        return (i * 37 % 2000) - 1000;
    }

    /** The 31 frames: time, lead/activity, RRI, RWL, HR, 5 acc samples, 250 ECG samples, CRC. */
    private static byte[][] packet() {
        ByteArrayOutputStream ecg = new ByteArrayOutputStream();
        for (int i = 0; i < 250; i++) {
            // High byte first; ByteArrayOutputStream.write keeps only the low 8 bits of its int
            // argument, so negative values go out in two's complement.
            ecg.write(ecgValue(i) >> 8);
            ecg.write(ecgValue(i));
        }
        byte[] ecgBytes = ecg.toByteArray();
        // Sample i is x = i, y = -i, z = 60 + i, three bytes each, so sample 4 reads back as y =
        // -4 and z = 64.
        byte[] acc = new byte[15];
        for (int i = 0; i < 5; i++) {
            acc[i * 3] = (byte) i;
            acc[i * 3 + 1] = (byte) -i;
            acc[i * 3 + 2] = (byte) (60 + i);
        }
        byte[][] frames = new byte[31][20];
        for (int i = 0; i < 31; i++) {
            frames[i][0] = 0x66;
            frames[i][1] = (byte) i;
        }
        byte[] f0 = {0x5F, 0x5E, 0x10, 0x00, 0x01, (byte) 0xF4, 0x03,
                0x03, 0x20, 0x03, 0x2A, 0x03, 0x34, 0x03, 0x3E, 0x03, 0x48, 7};
        // Frame 0's 18 payload bytes hold the start of the header.
        System.arraycopy(f0, 0, frames[0], 2, 18);
        byte[] f1 = {8, 9, 10, 11, 0, 72};
        System.arraycopy(f1, 0, frames[1], 2, 6);
        // Frame 1 takes six more header bytes, then the first 12 acceleration bytes in frame bytes
        // 8 to 19; the last 3 open the payload of frame 2.
        System.arraycopy(acc, 0, frames[1], 8, 12);
        System.arraycopy(acc, 12, frames[2], 2, 3);
        // The 500 ECG bytes go 15 into frame 2, 26 × 18 = 468 into frames 3 to 28 (ECG bytes 15 to
        // 482), and the last 17 into frame 29: 15 + 468 + 17 = 500.
        System.arraycopy(ecgBytes, 0, frames[2], 5, 15);
        for (int i = 3; i <= 28; i++) {
            System.arraycopy(ecgBytes, 15 + (i - 3) * 18, frames[i], 2, 18);
        }
        System.arraycopy(ecgBytes, 483, frames[29], 2, 17);
        // The CRC covers exactly the payload bytes laid out above, 29 × 18 + 17 = 539 bytes; the
        // protocol and index bytes of each frame are left out.
        ByteArrayOutputStream crcInput = new ByteArrayOutputStream();
        for (int i = 0; i <= 28; i++) {
            crcInput.write(frames[i], 2, 18);
        }
        crcInput.write(frames[29], 2, 17);
        int crc = CRC16.crc16(crcInput.toByteArray());
        // The CRC's high byte fills the one byte left in frame 29 and its low byte opens frame 30,
        // the last frame.
        frames[29][19] = (byte) (crc >> 8);
        frames[30][2] = (byte) crc;
        return frames;
    }

    private Protocol_0x66 protocol(Device device) {
        AckHandler ackHandler = new AckHandler(device);
        ackHandler.setAutoAck(false);
        return new Protocol_0x66(device, ackHandler, callback);
    }

    @Test
    public void packetBecomesOneSample() {
        Device device = new Device("AA:BB:CC:DD:EE:01", "ECGRec_01", new HashMap<>());
        Protocol_0x66 protocol = protocol(device);
        // Frames go in in index order, one call each.
        for (byte[] frame : packet()) {
            protocol.addFrame(frame);
        }

        assertEquals(0, errors.size());
        assertEquals(1, samples.size());
        SampleData data = samples.get(0);
        assertEquals(Long.valueOf(1600000000L * 1000 + 500), data.getTime());
        assertTrue(data.isLeadOn());
        assertTrue(data.isActivity());
        assertFalse(data.isFlash());
        assertArrayEquals(new int[]{800, 810, 820, 830, 840}, data.getRRI());
        assertArrayEquals(new int[]{7, 8, 9, 10, 11}, data.getRWL());
        assertEquals(Integer.valueOf(72), data.getHR());
        int[] ecg = data.getECG();
        assertEquals(250, ecg.length);
        for (int i = 0; i < 250; i++) {
            assertEquals(ecgValue(i), ecg[i]);
        }
        Motion[] acc = data.getACC();
        assertEquals(5, acc.length);
        assertEquals(-4, acc[4].getY());
        assertEquals(64, acc[4].getZ());
        assertEquals(Integer.valueOf(5), data.getData(DataType.DataKey.accFrequency));
        // Once the last frame is in, the finish state kept for this device is true.
        assertTrue(AbsProtocol.getFinishState(device));
    }

    @Test
    public void corruptedPacketGivesCrcErrorAndNoSample() {
        Device device = new Device("AA:BB:CC:DD:EE:02", "ECGRec_02", new HashMap<>());
        Protocol_0x66 protocol = protocol(device);
        byte[][] frames = packet();
        // Flips the low bit of frame 10's payload byte 5, which lies in the ECG data (ECG byte 15
        // + 7 × 18 + 5 = 146), so only the CRC can catch it.
        frames[10][7] ^= 0x01;
        for (int i = 0; i < frames.length; i++) {
            protocol.addFrame(frames[i]);
            // After frame 15, half way through, the packet must not be reported finished.
            if (i == 15) {
                assertFalse(AbsProtocol.getFinishState(device));
            }
        }

        assertEquals(0, samples.size());
        // The flipped bit yields exactly one error callback and no decoded sample.
        assertEquals(1, errors.size());
    }
}
