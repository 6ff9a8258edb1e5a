/*
 * Holds a single style resource ID, assigned in a static initializer.
 */
package app.res;

public final class ResourceIds {

    public static final int styleResId;

    static {
        styleResId = 2131886118;
    }
}
