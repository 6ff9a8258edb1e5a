/*
 * Turns a time-ordered stream of temperature readings into segments during which the profile's
 * temperature level stayed at 3 or above, then totals and describes them. Readings arrive through
 * onTemperature. A gap of at least TemperatureChartView.segmentGapMillis between readings closes
 * any open segment. flush closes a segment that is still open at the end of the stream, and reset
 * clears everything for a new run.
 */
package app.ui;

import android.content.Context;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.widget.TemperatureChartView;

import util.temperature.TemperatureUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class TemperatureReport {

    /**
     * Record time of the reading that opened the current segment; null while no segment is open.
     */
    private Long startTime = null;
    private Temperature lastTemperature = null;
    private List<Segment> segments = new ArrayList<>();

    /**
     * The segment ends at the given reading's record time; when none is open this does nothing.
     */
    private void closeSegment(Temperature temperature) {
        if(startTime != null) {
            segments.add(new Segment(startTime, temperature.getRecordTime()));
            startTime = null;
        }
    }

    public void onTemperature(Profile profile, Temperature temperature) {
        // After a gap, the open segment ends at the previous reading. The new reading is only
        // stored and its level is not checked, so a high reading right after a gap does not open a
        // segment.
        if(lastTemperature != null && temperature.getRecordTime() - lastTemperature.getRecordTime() >= TemperatureChartView.segmentGapMillis) {
            closeSegment(lastTemperature);
            lastTemperature = temperature;
            return;
        }
        Integer temperatureLevel = TemperatureUtils.getTemperatureLevel(profile.getAgeRange(), temperature.getProcessed());
        // A level of 3 or more opens a segment, a level of 2 or less closes it
        if(startTime == null && temperatureLevel >= 3) {
            startTime = temperature.getRecordTime();
        } else if(temperatureLevel <= 2) {
            // Levels 3 and up leave an open segment running. For example, readings at 0 (level 3),
            // 60000 (level 4) and 120000 (level 2) give one segment from 0 to 120000.
            closeSegment(temperature);
        }
        lastTemperature = temperature;
    }

    public int segmentCount() {
        return segments.size();
    }

    public long totalDuration() {
        long duration = 0;
        for(Segment segment : segments) {
            duration += segment.end - segment.start;
        }
        return duration;
    }

    public String describe(Context context) {
        if(segments.size() <= 0) {
            return context.getString(R.string.temperature_report_text_high_describetion_empty);
        }
        long totalDuration = 0;
        long extremeDuration = 0;
        long extremStartTime = 0;
        for(Segment segment : segments) {
            Long duration = segment.end - segment.start;
            // step1 计算总时长
            totalDuration += duration;
            // step2 计算最大时长
            if(extremeDuration < duration) {
                extremeDuration = duration;
                extremStartTime = segment.start;
            }
        }
        return context.getString(
                R.string.temperature_report_text_high_describetion,
                segmentCount(),
                TemperatureUtils.formatDuration(context, totalDuration),
                TemperatureUtils.formatDuration(context, extremeDuration),
                DateFormat.getTimeInstance().format(extremStartTime));
    }

    /**
     * Call this before describe or totalDuration, or a segment still open at the last reading is
     * left out.
     */
    public void flush() {
        if(lastTemperature != null) {
            closeSegment(lastTemperature);
        }
    }

    public void reset() {
        startTime = null;
        lastTemperature = null;
        segments.clear();
    }

    /**
     * Start and end are record times of readings; end is never before start when readings arrive
     * in order.
     */
    class Segment {
        private Long start;
        private Long end;

        public Segment(Long start, Long end) {
            this.start = start;
            this.end = end;
        }
    }
}
