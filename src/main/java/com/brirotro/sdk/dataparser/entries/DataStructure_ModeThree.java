/*
 * Simple holders for parsed mode Three frames. Each subclass sets its PackageType in its
 * constructor, so a handler can switch on type before casting. The header holds the time and lead
 * state, and the body and end frames carry only RR intervals.
 */
package com.brirotro.sdk.dataparser.entries;

import com.brirotro.sdk.model.Motion;

/**
 * The frames of VV310 work mode Three: a header, body frames, an end frame, gathered into one
 * sample.
 */
public class DataStructure_ModeThree {

    public enum PackageType {
        HEADER, BODY, END
    }

    public abstract static class Package {
        public PackageType type;
        public int subN;
        public int command;
        public byte[] rawContent;
        /**
         * Here the flash origin is a field set on every package, not something worked out from
         * command.
         */
        public boolean isFlash;

        public int getSubN() {
            return subN;
        }
    }

    public static class Header extends Package {
        public long time;
        public boolean isLeadOn;

        public Header() {
            type = PackageType.HEADER;
        }
    }

    public static class Body extends Package {
        public int[] rri;

        public Body() {
            type = PackageType.BODY;
        }
    }

    public static class End extends Package {
        public int[] rri;

        public End() {
            type = PackageType.END;
        }
    }
}
