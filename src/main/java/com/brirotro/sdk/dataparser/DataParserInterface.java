/*
 * Turns raw device bytes into DataReceiveListener callbacks; destroy defaults to nothing.
 */
package com.brirotro.sdk.dataparser;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.model.Device;

public interface DataParserInterface {
    void parseData(Device device, byte[] data, DataReceiveListener st);

    default void destroy() {
    }
}
