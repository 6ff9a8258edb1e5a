/*
 * Host-activity contract; LandSpaceFragment casts its activity to read both bounds.
 */
package app.ui.monitor;

/**
 * 开始和结束time
 */
public interface TimeRange {

    long getStartTime();

    long getEndTime();

    void setTimeRange(long start, long end);
}
