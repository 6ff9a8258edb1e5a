package com.brirotro.sdk.dataparser.newparser.frameparser;

import com.brirotro.sdk.dataparser.newparser.protocol.AbsDataParser;
import com.brirotro.sdk.model.SampleData;

/**
 * Gathers the frames of one packet, from the frame isStart accepts to the one isEnd accepts, and
 * hands the collected fields on when the packet is complete.
 */
public abstract class FrameCollector extends AbsDataParser {

    /** Receives the samples of each complete packet, and the errors of the broken ones. */
    public interface FrameCallback {
        void onStart();

        boolean onHandle(SampleData... sampleData);

        void onError(int code, String msg);
    }

    private boolean collecting;

    public void addFrame(byte[] frame) {
        if (isStart(frame)) {
            clear();
            collecting = true;
        }
        if (!collecting) {
            return;
        }
        addDataFrame(frame);
        if (isEnd(frame)) {
            collecting = false;
            onEndFrame();
        }
    }

    protected abstract void addDataFrame(byte[] frame);

    protected abstract boolean isStart(byte[] frame);

    protected abstract boolean isEnd(byte[] frame);

    /** Called once the last frame of a packet is in. */
    protected abstract void onEndFrame();
}
