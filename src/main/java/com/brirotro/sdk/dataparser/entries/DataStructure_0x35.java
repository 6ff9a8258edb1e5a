package com.brirotro.sdk.dataparser.entries;

/**
 * The 20-byte packages of a 0x35 frame (byte 0 the command, byte 1 the package number subN): the
 * header (time, lead and activity flags, RR intervals), four kinds of body (acceleration bytes
 * with the sample count, acceleration bytes, the last acceleration bytes with the first sample
 * times, sample times, ECG) and the end (the last ECG values and the frame CRC).
 */
public class DataStructure_0x35 {

    public enum PackageType {
        HEADER, BODY_1, BODY_2, BODY_3, BODY_4, BODY_5, END
    }

    public abstract static class Package {
        public PackageType type;
        public int subN;
        public int command;
        public byte[] rawContent;

        protected Package(PackageType type) {
            this.type = type;
        }
    }

    public static class Header extends Package {
        public long time;
        public boolean leadOn;
        public boolean activity;
        public int[] rri;

        public Header() {
            super(PackageType.HEADER);
        }
    }

    public static class Body_1 extends Package {
        public int accLength;
        public byte[] accBytes;

        public Body_1() {
            super(PackageType.BODY_1);
        }
    }

    public static class Body_2 extends Package {
        public byte[] accBytes;

        public Body_2() {
            super(PackageType.BODY_2);
        }
    }

    public static class Body_3 extends Package {
        public byte[] accBytes;
        public int[] times;

        public Body_3() {
            super(PackageType.BODY_3);
        }
    }

    public static class Body_4 extends Package {
        public int[] times;

        public Body_4() {
            super(PackageType.BODY_4);
        }
    }

    public static class Body_5 extends Package {
        public int[] ecg;

        public Body_5() {
            super(PackageType.BODY_5);
        }
    }

    public static class End extends Package {
        public int[] ecg;
        public int crc16;

        public End() {
            super(PackageType.END);
        }
    }
}
