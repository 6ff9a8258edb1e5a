/*
 * Gathers three view ids from R as constants named first, second and third.
 */
package app.resid;

import com.brirotro.zalnolia.R;

public final class ResourceIdGroup {
    public static final int firstId = R.id.id_rlyt_item_diff_watch;
    public static final int secondId = R.id.id_tv_diff_version;
    public static final int thirdId = R.id.id_tv_diff_name;
}
