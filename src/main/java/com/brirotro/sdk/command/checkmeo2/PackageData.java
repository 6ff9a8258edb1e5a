package com.brirotro.sdk.command.checkmeo2;

import java.io.ByteArrayOutputStream;

/**
 * One packet of the O2 protocol, gathered from one or more notifications: header, CMD, nCMD,
 * package number (LE16), payload length (LE16), payload, CRC8.
 */
public class PackageData {
    public byte header;
    public byte CMD;
    public byte nCMD;
    public short packageNumber;
    public int bufSize;
    public int totalSize;
    /** the payload, once the packet is complete */
    public byte[] buf;
    /** the raw packet bytes gathered so far */
    public byte[] data = new byte[0];

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void addBytes(byte... bytes) {
        out.write(bytes, 0, bytes.length);
        data = out.toByteArray();
    }

    public byte[] getData() {
        return data;
    }

    public boolean isFull() {
        return totalSize > 0 && data.length >= totalSize;
    }
}
