/*
 * Simple holders for parsed mode Zero frames. Each constructor sets the PackageType, so a handler
 * can switch on type before casting. ECG is in all three kinds, and only the header adds a time.
 */
package com.brirotro.sdk.dataparser.entries;

import com.brirotro.sdk.model.Motion;

/**
 * The frames of VV310 work mode Zero: a header, body frames, an end frame, gathered into one
 * sample.
 */
public class DataStructure_ModeZero {

    public enum PackageType {
        HEADER, BODY, END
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
        /**
         * A single Motion, not an array as in the mode One frames.
         */
        public Motion acc;
        public int[] ecg;

        public Header() {
            type = PackageType.HEADER;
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
