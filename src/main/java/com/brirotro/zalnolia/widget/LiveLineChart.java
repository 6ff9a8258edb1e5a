/*
 * A variant of the base chart that shows a narrow scrolling window instead of the whole day.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.RequiresApi;

public class LiveLineChart extends BaseLineChart {


    public LiveLineChart(Context context) {
        super(context);
    }

    public LiveLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public LiveLineChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        super.init();
        // Caps the visible span at 2.4 units, which is 240 minutes of the 14.4-unit day, so the
        // base class's moveViewToX calls scroll this window along the data.
        chart.setVisibleXRangeMaximum(VISIBLE_X_RANGE);
    }
}
