/*
 * Screens incoming samples and feeds the usable ones to a per-interceptor EventHandler, which runs
 * pause and AFib detection and reports events to the listener. Each sample passes through
 * unchanged, so interception only adds detection as a side effect.
 */
package com.brirotro.sdk.data.stream.afib;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.data.stream.DataInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

public class AfibEventInterceptor extends DataInterceptor {

    private DataReceiveListener mListener;
    /**
     * Created once per interceptor, so its window and grouping state is kept per device stream.
     */
    private EventHandler handler;

    public AfibEventInterceptor(Device device, DataReceiveListener listener, boolean flash) {
        super(device, flash);
        this.mListener = listener;
        handler = new EventHandler(flash);
    }

    @Override
    public SampleData process(SampleData sampleData) {
        // The handler publishes any pause or AFib event itself; the returned event is not needed
        // here.
        handler.addEventData(mDevice, sampleData, mListener);
        return sampleData;
    }


    @Override
    public boolean shouldIntercept(SampleData data) {
        // A sample is handled only if it has a timestamp, an activity flag and at least one RRI
        // value; any one missing skips it before the superclass check.
        Long time = (Long) data.getData(DataType.DataKey.time);
        int[] rris = (int[]) data.getData(DataType.DataKey.rri);
        Boolean activity = (Boolean) data.getData(DataType.DataKey.activity);
        if (time == null)
            return false;
        if (activity == null)
            return false;
        if (ListUtils.isEmpty(rris))
            return false;
        return super.shouldIntercept(data);
    }
}
