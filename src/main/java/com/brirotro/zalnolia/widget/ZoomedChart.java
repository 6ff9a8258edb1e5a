/*
 * Temperature chart variant that, after base setup, caps the visible x range at 2.4 units, so only
 * that window shows at once.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ZoomedChart extends TemperatureChartView {
    public ZoomedChart(Context context) {
        super(context);
    }

    public ZoomedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initChart() {
        super.initChart();
        chart.setVisibleXRangeMaximum(2.4f);
    }
}
