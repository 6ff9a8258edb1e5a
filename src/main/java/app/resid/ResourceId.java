/*
 * Exposes one constant pointing at the alarm_dates array resource in R.
 */
package app.resid;

import com.brirotro.zalnolia.R;

public final class ResourceId {
    public static final int resourceId = R.array.alarm_dates;
}
