package com.brirotro.sdk.model.cloud;

import java.io.Serializable;

/**
 * One entry of the cloud's device provider ("channel") list: a Checkme-type device name prefix.
 */
public class ViatomChannelModel implements Serializable {
    private String device_type;

    public String getDevice_type() {
        return device_type;
    }
}
