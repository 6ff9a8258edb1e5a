package com.brirotro.sdk.vital.ete;

/** One acceleration sample as ETE takes it: x, y, z in 1/1024 g. */
public class Motion {
    private final int x, y, z;

    public Motion(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
