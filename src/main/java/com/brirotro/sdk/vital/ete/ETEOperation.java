package com.brirotro.sdk.vital.ete;

import com.brirotro.sdk.model.SampleData;

/**
 * The Firstbeat ETE analysis of one device's stream: feed samples (RR intervals and
 * acceleration), set the person's parameters, and receive results about every 5 s of RR time.
 * analyzerData and setETEParameters return the engine's code, 1 for success.
 */
public interface ETEOperation {

    int analyzerData(SampleData sampleData);

    String getETEVersion();

    void registerETEDataReceiveListener(ETEDataReceiveListener listener);

    void reset();

    int setETEParameters(ETEParameter eteParameter);

    void unregisterETEDataReceiveListener();
}
