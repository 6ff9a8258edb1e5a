// Stand-in for MPAndroidChart (not served): the entry type that chart.data.RadarDataSet names.
package com.github.mikephil.charting.data;

public class RadarEntry extends Entry {
    public RadarEntry(float y) {
        super(0f, y);
    }
}
