/*
 * Simple holders for parsed mode Two frames. Each constructor sets the PackageType, so a handler
 * can switch on type before casting.
 */
package com.brirotro.sdk.dataparser.entries;

import com.brirotro.sdk.model.Motion;

/**
 * The frames of VV310 work mode Two: a header, body frames, an end frame, gathered into one
 * sample.
 */
public class DataStructure_ModeTwo {

    public enum PackageType {
        /**
         * This mode has a fourth kind, SUBHEAD. The RR intervals come in the SubHead, the header
         * holds the time, lead state and rwl, and the body and end frames carry only ECG.
         */
        HEADER, SUBHEAD, BODY, END
    }

    public abstract static class Package {
        public PackageType type;
        public int subN;
        public int command;
        public byte[] rawContent;

        public int getSubN() {
            return subN;
        }
    }

    public static class Header extends Package {
        public long time;
        public boolean isLeadOn;
        public int[] rwl;

        public Header() {
            type = PackageType.HEADER;
        }
    }

    public static class SubHead extends Package {
        public int[] rri;

        public SubHead() {
            type = PackageType.SUBHEAD;
        }
    }

    public static class Body extends Package {
        public int[] ecg;

        public Body() {
            type = PackageType.BODY;
        }
    }

    public static class End extends Package {
        public int[] ecg;

        public End() {
            type = PackageType.END;
        }
    }
}
