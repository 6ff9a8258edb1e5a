package com.brirotro.sdk.dataparser.entries;

import com.brirotro.sdk.model.Motion;

/**
 * The frames of VV310 work mode One: a header, body frames, an end frame, gathered into one
 * sample.
 */
public class DataStructure_ModeOne {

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
        public boolean isLeadOn;
        public int[] rri;

        public Header() {
            type = PackageType.HEADER;
        }
    }

    public static class Body extends Package {
        public int[] rri;
        public Motion[] acc;

        public Body() {
            type = PackageType.BODY;
        }
    }

    public static class End extends Package {
        public Motion[] acc;
        public int[] rwl;

        public End() {
            type = PackageType.END;
        }

        /** mode 2 frames come from the flash, mode 1 frames are live */
        public boolean isFlash() {
            return command == 2;
        }
    }
}
