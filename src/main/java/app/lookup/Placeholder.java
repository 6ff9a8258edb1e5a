/*
 * Declares an empty callback interface whose static accessor returns null.
 */
package app.lookup;

public class Placeholder {
    public interface Callback2 {
    }

    public static Callback2 get() {
        return null;
    }
}
