/*
 * Relabels the base temperature chart's x axis as elapsed time: the axis spans 0 to 14.4, and each
 * label turns its x value into milliseconds and prints only the two-digit hour field, read in GMT.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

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

        // The formatter is static and shared, so its zone is set on every init; GMT keeps a
        // duration such as 7,200,000 ms printing as "02" whatever the device zone.
        timeFormat2.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        AxisBase xAxis = chart.getXAxis();
        xAxis.setAxisMinimum(0f);
        // 14.4 units of 100 minutes is 1440 minutes, one day; with granularity 1.2 (120 minutes)
        // and 12 labels, ticks fall two hours apart.
        xAxis.setAxisMaximum(14.4f);
        xAxis.setGranularity(1.2f);
        xAxis.setLabelCount(12);
        xAxis.setValueFormatter(new ElapsedTimeFormatter());
    }

    class ElapsedTimeFormatter extends ValueFormatter {

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // x value is in units of 100 minutes
            long minute = (long) ((value * 100) * 60f * 1000);
            return timeFormat2.format(minute);
        }
    }

}
