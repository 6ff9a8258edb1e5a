// Stand-in for MPAndroidChart (not served): the gradient type that chart.data.DataSet names.
package com.github.mikephil.charting.model;

public class GradientColor {
}
