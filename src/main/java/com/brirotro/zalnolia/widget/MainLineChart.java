/*
 * Configures a ZoomedChart for a 34 to 38 degree band plotted as offsets from 34. It adds a dashed
 * limit line at 37 degrees and a vertical segment at every half hour that rises to that line.
 * initChart sets the range, axes, limit line and segments after the superclass setup, clearData
 * re-adds the cached segments, and setTemperatureType switches only the limit line's label.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.brirotro.zalnolia.R;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;

import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public class MainLineChart extends com.brirotro.zalnolia.widget.ZoomedChart {

    private LimitLine temperatureLimitLine;
    private List<LineDataSet> halfHourLines;

    public MainLineChart(Context context) {
        super(context);
    }

    public MainLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public synchronized void clearData() {
        super.clearData();
        // Re-adds the cached segments after the superclass clear so they keep showing; requires
        // initChart to have filled halfHourLines.
        for (LineDataSet d : halfHourLines) {
            lineData.addDataSet(d);
        }
        lineData.notifyDataChanged();
    }

    @Override
    protected void initChart() {
        super.initChart();

        chart.setDragEnabled(false);

        setAutoMoveX(true);

        setLineColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));

        // Set before the axis, limit line and segments are built, since all three subtract
        // minValue; with 34 and 38 the left axis spans 0 to 4.
        minValue = 34f;
        maxValue = 38f;

        AxisBase leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(maxValue - minValue);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);

        // 37 minus 34 puts the line at y 3, so a reading of 37 plotted as an offset from minValue
        // sits on it.
        temperatureLimitLine = new LimitLine(37f - minValue, "37.0℃");
        temperatureLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        temperatureLimitLine.enableDashedLine(5f, 5f, 1f);
        temperatureLimitLine.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
        temperatureLimitLine.setLineColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
        temperatureLimitLine.setLineWidth(2f);
        temperatureLimitLine.setTextSize(11f);

        leftAxis.addLimitLine(temperatureLimitLine);

        halfHourLines = new ArrayList<>();

        // 48 segments from minute 0 to 1410, each at x equal to minutes over 100 (minute 30 at
        // 0.3), running from 0 up to 3, the limit line's height.
        for (int i=0; i<24*60; i = i+30) {
            List<Entry> list = new ArrayList<>();
            float x = i / 100.0F;
            list.add(new Entry(x, 0));
            list.add(new Entry(x, 37 - minValue));

            com.github.mikephil.charting.data.LineDataSet set1 = new com.github.mikephil.charting.data.LineDataSet(list, String.valueOf(i+ 1));
            set1.setDrawCircles(false);
            set1.setDrawValues(false);
            set1.setColor(ContextCompat.getColor(getContext(), R.color.color_black_light));
            set1.setDrawVerticalHighlightIndicator(false);
            set1.setHighlightEnabled(false);

            halfHourLines.add(set1);
            lineData.addDataSet(set1);
        }

        lineData.notifyDataChanged();
    }

    @Override
    public void setTemperatureType(int type) {
        super.setTemperatureType(type);
        // 2 is the Celsius type
        if (type == 2) {
            temperatureLimitLine.setLabel("37.0℃");
        } else {
            // 98.6℉ equals 37.0℃; only the label text changes, not the line's position.
            temperatureLimitLine.setLabel("98.6℉");
        }
        // Forces a redraw so the new label shows without waiting for new data.
        chart.invalidate();
    }
}
