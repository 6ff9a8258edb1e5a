/*
 * Holds one accelerometer sample whose axes cannot change after construction, while the offset has
 * a setter and can be filled in later.
 */
package com.brirotro.sdk.model;

import java.io.Serializable;

/**
 * One accelerometer sample (x, y, z), with its time offset inside the sample when known.
 */
public class Motion implements Serializable {
    private int x;
    private int y;
    private int z;
    /**
     * An Integer rather than an int, so an unknown offset is null, and toString then omits it.
     */
    private Integer offset;

    public Motion() {
    }

    public Motion(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Motion(int x, int y, int z, Integer offset) {
        this(x, y, z);
        this.offset = offset;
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

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        // E.g. (1, -2, 3) prints as [1,-2,3], and with offset 40 as [1,-2,3,40].
        return "[" + x + "," + y + "," + z + (offset == null ? "" : "," + offset) + "]";
    }
}
