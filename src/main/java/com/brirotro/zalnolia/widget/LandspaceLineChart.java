/*
 * Gives the wide layout an x axis with hour-only labels every two hours across the same day-long
 * range.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.RequiresApi;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class LandspaceLineChart extends BaseLineChart {


    public static SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH", Locale.getDefault());

    public LandspaceLineChart(Context context) {
        super(context);
    }

    public LandspaceLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandspaceLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public LandspaceLineChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        super.init();

        // init runs from the base constructors, so the shared HOUR_FORMAT gets its GMT zone during
        // construction.
        HOUR_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+0"));


        AxisBase xAxis = chart.getXAxis();
        xAxis.setAxisMinimum(0);
        // TIME_SCALE cancels out, leaving 60 * 24 / 100 = 14.4 units, the same full-day range as
        // the base chart.
        xAxis.setAxisMaximum(TIME_SCALE * 60 * 24 / TIME_SCALE / 100);
        // 1.2 units is 120 minutes, so twelve labels cover the 24 hours.
        xAxis.setGranularity(1.2f);
        xAxis.setLabelCount(12);

        xAxis.setValueFormatter(new HourAxisFormatter());
    }


    public class HourAxisFormatter extends ValueFormatter {

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // Uses the same millisecond conversion as the base time formatter but keeps only the
            // hour: 1.2 gives about 7,200,000 ms, shown as 02.
            return HOUR_FORMAT.format((long) (value * TIME_SCALE * 60 * 1000));
        }
    }
}
