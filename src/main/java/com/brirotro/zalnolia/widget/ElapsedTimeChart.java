package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ElapsedTimeChart extends TemperatureChartView {
    static SimpleDateFormat timeFormat2 = new SimpleDateFormat("HH", Locale.getDefault());

    public ElapsedTimeChart(Context context) {
        super(context);
    }

    public ElapsedTimeChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initChart() {
        super.initChart();

        // Elapsed milliseconds are formatted in GMT+0 so the hour label counts from zero and is
        // not shifted by the device time zone.
        timeFormat2.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        a5.a_2 xAxis = chart.getXAxis();
        xAxis.H(0f);
        // One x unit is 100 minutes, so 14.4 = 1440 minutes (a full day) and 1.2 = 120 minutes.
        xAxis.G(14.4f);
        xAxis.L(1.2f);
        xAxis.M(12);
        xAxis.P(new ElapsedTimeFormatter());
    }

    class ElapsedTimeFormatter extends c5.e_2 {

        @Override
        public String a(float value, a5.a_2 axis) {
            // x value is in units of 100 minutes
            long minute = (long) ((value * 100) * 60f * 1000);
            // Example: 3.6 → 360 minutes → 21,600,000 ms → "06". "HH" wraps at 24, so 14.4 prints
            // "00".
            return timeFormat2.format(minute);
        }
    }

}
