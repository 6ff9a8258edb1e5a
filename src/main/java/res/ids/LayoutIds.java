/*
 * A single fixed int constant named id, kept apart from IdIds.
 */
package res.ids;

public final class LayoutIds {
     public static final int id = 0x7f04057a;
}
