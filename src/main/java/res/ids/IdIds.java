/*
 * A single fixed int constant, exposed under the name id.
 */
package res.ids;

public final class IdIds {
     public static final int id = 0x7f0a0007;
}
