package com.brirotro.sdk.command.vv330_1;

import com.brirotro.sdk.model.Device;

/**
 * Resuming the flash download of a VV330-1 patch from its start: the event tells the device's
 * flash handler to forget the times it has already taken and posted.
 */
public class ResumeFlashData {

    public static class ResumeFlashDataEvent {
        public Device device;

        public ResumeFlashDataEvent(Device device) {
            this.device = device;
        }
    }
}
