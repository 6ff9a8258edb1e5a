/*
 * Two fixed int constants, named for lookup from other code.
 */
package res.ids;

public final class ColorIds {
     public static final int colorAccent = 0x7f050002;
     public static final int colorPrimary = 0x7f050003;
}
