// Stand-in for MPAndroidChart (not served): the entry type that chart.data.ChartDataSet names.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
