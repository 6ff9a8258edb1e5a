/*
 * Three fixed int constants grouped under readable names.
 */
package res.ids;

public final class LayoutGroupIds {
     public static final int layoutDetail = 0x7f0c0063;
     public static final int layoutItem = 0x7f0c006b;
     public static final int layoutMain = 0x7f0c00db;
}
