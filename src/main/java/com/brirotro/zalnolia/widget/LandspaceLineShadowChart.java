/*
 * Adds invisible vertical segments, one per half hour of a day, to an ElapsedTimeChart and keeps
 * them through clears. initChart builds and caches the segments after the superclass setup, and
 * clearData adds the cached sets back to lineData, so clearData relies on initChart having run
 * first.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.brirotro.zalnolia.R;

import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public class LandspaceLineShadowChart extends com.brirotro.zalnolia.widget.ElapsedTimeChart {

    private List<LineDataSet> halfHourLines;

    public LandspaceLineShadowChart(Context context) {
        super(context);
    }

    public LandspaceLineShadowChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public synchronized void clearData() {
        super.clearData();
        // Re-adds the same cached set objects instead of rebuilding them, so their heights stay as
        // computed in initChart.
        for (LineDataSet d : halfHourLines) {
            lineData.addDataSet(d);
        }
        lineData.notifyDataChanged();
    }

    @Override
    protected void initChart() {
        super.initChart();

        halfHourLines = new ArrayList<>();

        // Minutes 0 to 1410 in steps of 30 give 48 sets; x is minutes divided by 100, so minute 90
        // lands at 0.9.
        for (int i=0; i<24*60; i = i+30) {
            List<Entry> list = new ArrayList<>();
            float x = i / 100.0F;
            list.add(new Entry(x, 0));
            list.add(new Entry(x, 37 - minValue));

            com.github.mikephil.charting.data.LineDataSet set1 = new com.github.mikephil.charting.data.LineDataSet(list, String.valueOf(i+ 1));
            set1.setDrawCircles(false);
            set1.setDrawValues(false);
            // The transparent color leaves no visible mark, while each set's two entries still
            // count toward lineData's extents.
            set1.setColor(ContextCompat.getColor(getContext(), R.color.transparent));
            set1.setDrawVerticalHighlightIndicator(false);
            set1.setHighlightEnabled(false);

            halfHourLines.add(set1);
            lineData.addDataSet(set1);
        }

        lineData.notifyDataChanged();
    }
}
