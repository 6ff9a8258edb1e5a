/*
 * Three fixed int constants exposed under readable names.
 */
package res.ids;

public final class ColorStateIds {
     public static final int colorBackground = 0x7f060050;
     public static final int colorOnSurface = 0x7f060051;
     public static final int colorSurface = 0x7f060052;
}
