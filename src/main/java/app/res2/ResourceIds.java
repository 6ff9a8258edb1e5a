/*
 * Holds two int identifiers that are assigned once in a static initializer.
 */
package app.res2;

public final class ResourceIds {
    public static final int titleId;
    public static final int messageId;

    static {
        titleId = 2131296576;
        messageId = 2131296784;
    }
}
