// Stand-in for MPAndroidChart (not served): the chart legend (the callers only hide it) and the
// legend-form type that chart.data.DataSet names.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        DEFAULT
    }
}
