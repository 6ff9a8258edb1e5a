package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import b5.i_2;
import b5.k_2;

import com.brirotro.zalnolia.R;

import chart.data.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a vertical line every 30 minutes across one day; these lines are kept across clearData.
 */
public class HistoryLineChat extends com.brirotro.zalnolia.widget.ZoomedChart {

    private List<e_2> entries2;

    public HistoryLineChat(Context context) {
        super(context);
    }

    public HistoryLineChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public synchronized void clearData() {
        super.clearData();
        // The base clear runs first, then the kept 30-minute lines are added back.
        for (e_2 d : entries2) {
            lineData.a(d);
        }
        lineData.s();
    }

    @Override
    protected void initChart() {
        super.initChart();

        entries2 = new ArrayList<>();

        // i counts minutes 0, 30, …, 1410, which gives 48 lines.
        for (int i=0; i<24*60; i = i+30) {
            List<i_2> list = new ArrayList<>();
            // X is minutes / 100, so 90 minutes gives 0.9 and a full day spans 0 to 14.4.
            float f2 = i / 100.0F;
            list.add(new i_2(f2, 0));
            // Each line runs from y 0 to 37 ℃ minus minValue.
            list.add(new i_2(f2, 37 - minValue));

            k_2 set1 = new k_2(list, String.valueOf(i+ 1));
            set1.E0(false);
            set1.b0(false);
            set1.o0(ContextCompat.getColor(getContext(), R.color.transparent));
            set1.y0(false);
            set1.q0(false);

            entries2.add(set1);
            lineData.a(set1);
        }

        lineData.s();
    }
}
