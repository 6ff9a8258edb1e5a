package com.brirotro.sdk.data.stream.hr;

import com.brirotro.sdk.data.stream.DataInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.vital.ete.ETEManager;

/**
 * Feeds each packet's RR intervals and acceleration to the Firstbeat analysis (ETEManager) and
 * puts its result at the packet's time on the sample when the engine took the packet.
 */
public class FBInterceptor extends DataInterceptor {

    private ETEManager eteManager;

    public FBInterceptor(Device device, boolean flash) {
        super(device, flash);
        TAG = "FBInterceptor";
    }

    @Override
    public boolean shouldIntercept(SampleData data) {
        return super.shouldIntercept(data) && data.getTime() != null && data.getTime() > 0;
    }

    @Override
    public SampleData process(SampleData data) {
        if (eteManager == null) {
            eteManager = new ETEManager(mDevice, flash);
        }
        if (eteManager.analyzerData(data) == 1) {
            data.putData(DataType.DataKey.eteResult, eteManager.getResultSync(data.getTime()));
        }
        return data;
    }

    @Override
    public void clear() {
        if (eteManager != null) {
            eteManager.reset();
        }
    }
}
