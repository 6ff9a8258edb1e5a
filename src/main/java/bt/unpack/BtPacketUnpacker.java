/*
 * Reassembles framed packets from a byte stream. onDataReceived queues incoming bytes, then calls
 * parseFrame about once per 0xA0 marker seen, and each complete frame goes to the PacketSender set
 * with setListener. The pending byte queue and the inFrame flag carry across calls, so a frame
 * split over several reads is finished later. For device HS5BT, a read that exactly matches a
 * fixed five-byte sequence is dropped.
 */
package bt.unpack;

import java.util.LinkedList;
import java.util.Queue;
import packet.PacketSender;
import app.util.LogHelper;

public class BtPacketUnpacker {
    private static final byte[] HS5_IGNORE_HEADER = {(byte) 85, (byte) 2, (byte) 0, (byte) 105, (byte) 149};
    private byte[] frame;
    private int frameType;
    private String deviceName;
    private Queue<Byte> pendingBytes = new LinkedList();
    private boolean inFrame = false;
    private PacketSender listener;

    /**
     * Package-private constructor; deviceName is used only to select the HS5BT filter.
     */
    BtPacketUnpacker(String deviceName) {
        this.deviceName = deviceName;
    }

    // A frame starts with 0xA0, followed by a length byte; the assembled frame is passed to the listener.
    private void parseFrame() {
        // Waits until at least six bytes are queued, even for shorter frames, so a small trailing
        // frame stays pending until more data arrives.
        if (this.pendingBytes.size() < 6) {
            return;
        }
        int firstByte = this.pendingBytes.peek().byteValue() & 255;
        int index = 1;
        // A 0xA0 (160) marker opens a frame and is consumed; outside a frame, any other byte is
        // discarded, one per call.
        if (!this.inFrame && 160 == firstByte) {
            this.inFrame = true;
            this.pendingBytes.poll();
        }
        if (!this.inFrame) {
            this.pendingBytes.poll();
            return;
        }
        // The byte after the marker is a payload length L, and the frame is the marker plus L+2
        // queued bytes, L+3 in all. Example: L=4 needs 6 queued bytes and yields a 7-byte frame.
        int payloadLength = this.pendingBytes.peek().byteValue() & 255;
        int frameLength = payloadLength + 3;
        if (this.pendingBytes.size() >= payloadLength + 2) {
            byte[] buffer = new byte[frameLength];
            buffer[0] = (byte) 160;
            for (; index < frameLength; index++) {
                byte byteValue = this.pendingBytes.poll().byteValue();
                if (Byte.valueOf(byteValue) != null) {
                    buffer[index] = byteValue;
                }
            }
            if (frameLength <= 3) {
                return;
            }
            // Byte 3, after the marker, the length and one more byte, is kept as frameType.
            int type = buffer[3] & 255;
            if (this.frameType != type) {
                this.frameType = type;
            }
            this.frame = new byte[frameLength];
            for (int copyIndex = 0; copyIndex < frameLength; copyIndex++) {
                this.frame[copyIndex] = buffer[copyIndex];
            }
            this.inFrame = false;
            PacketSender packetSender = this.listener;
            if (packetSender != null) {
                packetSender.send(this.frame);
            }
        }
    }


    public void setListener(PacketSender packetSender) {
        this.listener = packetSender;
    }



    public void onDataReceived(byte[] data, int length) {
        int index;
        int parseCount = 0;
        // Special handling for HS5BT: ignore data that equals the fixed 5-byte sequence.
        if ("HS5BT".equalsIgnoreCase(deviceName) && length == HS5_IGNORE_HEADER.length) {
            boolean equalsHeader = true;
            for (int headerIndex = 0; headerIndex < HS5_IGNORE_HEADER.length; headerIndex++) {
                if (data[headerIndex] != HS5_IGNORE_HEADER[headerIndex]) {
                    equalsHeader = false;
                    break;
                }
            }
            if (equalsHeader) {
                LogHelper.debug("BtUnpackageData", "HS5 BT ignore data.");
                return;
            }
        }
        try {
            int headerCount = 0;
            for (index = 0; index < length; index++) {
                byte value = data[index];
                // -96 is 0xA0 as a signed byte; counting markers bounds how many parseFrame passes
                // run.
                if (value == -96) {
                    headerCount++;
                }
                this.pendingBytes.offer(Byte.valueOf(value));
            }
            // Runs headerCount+1 passes. Each pass discards at most one stray byte or takes at
            // most one frame, so leftover bytes wait for the next call.
            while (parseCount <= headerCount) {
                parseFrame();
                parseCount++;
            }
        } catch (Exception e) {
            LogHelper.warn("BtUnpackageData", "uncaughtException:" + e.toString());
        }
    }
}
