/*
 * Two fixed int constants, referenced elsewhere by these names.
 */
package res.ids;

public final class DimenIds {
     public static final int marginLarge = 0x7f070060;
     public static final int marginSmall = 0x7f070061;
}
