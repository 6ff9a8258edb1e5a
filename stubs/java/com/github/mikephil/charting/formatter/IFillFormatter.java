// Stand-in for MPAndroidChart (not served): the fill-formatter type that chart.data.LineDataSet names.
package com.github.mikephil.charting.formatter;

public interface IFillFormatter {
}
