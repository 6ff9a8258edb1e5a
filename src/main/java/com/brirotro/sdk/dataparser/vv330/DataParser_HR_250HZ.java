/*
 * Routes each incoming frame by its first byte to the frame protocol for header 0x30 or 0x31. Both
 * protocols are created on the first call and share one AckHandler. The protocols call back into
 * onHandle with samples, and each sample is stamped through refine before it goes to the most
 * recent listener.
 */
package com.brirotro.sdk.dataparser.vv330;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.dataparser.DataParserInterface;
import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol;
import com.brirotro.sdk.dataparser.newparser.protocol.AckHandler;
import com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x30;
import com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x31;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.util.HashMap;
import java.util.Map;

/**
 * The parser of the first VV330 firmware's frames (headers 0x30 and 0x31, ECG at 250 Hz with the
 * patch's heart rate). The frames of a packet are collected by the frame protocols of those
 * headers; each complete sample goes straight to the listener under "data".
 */
public class DataParser_HR_250HZ implements DataParserInterface, FrameCollector.FrameCallback {

    /**
     * Keyed by the unsigned header byte and filled only once, on the first parseData.
     */
    private final Map<Integer, AbsProtocol> protocols = new HashMap<>();
    private AckHandler ackHandler;
    private Device device;
    private DataReceiveListener listener;

    protected int getEcgFrequency() {
        return 250;
    }

    protected void refine(SampleData sampleData) {
        sampleData.putData(DataType.DataKey.ecgFrequency, getEcgFrequency());
    }

    @Override
    public void parseData(Device device, byte[] data, DataReceiveListener listener) {
        this.listener = listener;
        // ackHandler doubles as the set-up flag: the device from the first call is kept for the
        // parser's whole life, and later calls only replace the listener.
        if (ackHandler == null) {
            this.device = device;
            ackHandler = new AckHandler(device);
            protocols.put(0x30, new Protocol_0x30(device, ackHandler, this));
            protocols.put(0x31, new Protocol_0x31(device, ackHandler, this));
        }
        // The mask turns a negative byte into its 0..255 value, so it matches the int keys; data
        // needs at least one byte, and any other header is dropped without notice.
        AbsProtocol protocol = protocols.get(data[0] & 0xFF);
        if (protocol != null) {
            protocol.addFrame(data);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public boolean onHandle(SampleData... sampleData) {
        for (SampleData data : sampleData) {
            // refine runs before the map is built, so the listener already sees ecgFrequency and
            // any subclass changes.
            refine(data);
            if (listener != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("data", data);
                listener.onReceiveData(device, map);
            }
        }
        return true;
    }

    @Override
    public void onError(int code, String msg) {
    }

    @Override
    public void destroy() {
        for (AbsProtocol protocol : protocols.values()) {
            protocol.destroy();
        }
        if (ackHandler != null) {
            ackHandler.destroy();
        }
    }
}
