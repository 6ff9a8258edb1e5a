/*
 * Sample record that also holds a CRC value, a success flag, a list of integers and two byte
 * buffers that grow as chunks are appended.
 */
package com.brirotro.sdk.dataparser.entries;

import com.brirotro.sdk.common.utils.ByteUtils;

import com.brirotro.sdk.model.SampleData;

import java.util.ArrayList;

public class SampleDataRaw extends SampleData {

    public int                 crc16;
    public boolean             success   = false;
    public byte[]              rawBytes;
    public byte[]              crcBytes;
    public ArrayList<Integer>  lackFrame;

    public void addCRCBytes(byte[] crcBytes) {
        // A null buffer starts empty, so the first chunk becomes its whole contents.
        if (this.crcBytes == null) {
            this.crcBytes = new byte[] {};
        }
        this.crcBytes = ByteUtils.concat(this.crcBytes, crcBytes);
    }

    public void addRawBytes(byte[] bytes) {
        if (rawBytes == null) {
            rawBytes = new byte[] {};
        }
        rawBytes = ByteUtils.concat(rawBytes, bytes);
    }

}
