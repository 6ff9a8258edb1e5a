package com.brirotro.sdk.vital.ete;

/** Receives each new ETE result. */
public interface ETEDataReceiveListener {

    void onETEResultUpdated(ETEResult result);
}
