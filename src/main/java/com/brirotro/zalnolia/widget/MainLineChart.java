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

public class MainLineChart extends com.brirotro.zalnolia.widget.ZoomedChart {

    private a5.g_2 temperatureLimitLine;
    private List<e_2> entries4;

    public MainLineChart(Context context) {
        super(context);
    }

    public MainLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public synchronized void clearData() {
        super.clearData();
        for (e_2 d : entries4) {
            lineData.a(d);
        }
        lineData.s();
    }

    @Override
    protected void initChart() {
        super.initChart();

        chart.setDragEnabled(false);

        setAutoMoveX(true);

        // minValue and maxValue are set before the axis and limit line below, because both are
        // derived from them.
        setLineColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));

        a5.i_2 xAxis = chart.getXAxis();
        xAxis.J(false);
        xAxis.I(false);
        xAxis.h(ContextCompat.getColor(getContext(), R.color.color_blue_light));

        // Chart y is the temperature minus minValue. With 34 to 38 ℃ the axis runs 0 to 4.
        minValue = 34f;
        maxValue = 38f;

        a5.a_2 leftAxis = chart.getAxisLeft();
        leftAxis.H(0f);
        leftAxis.G(maxValue - minValue);
        leftAxis.K(false);
        leftAxis.J(false);
        leftAxis.I(false);

        // 37 − 34 puts the line at y 3.
        temperatureLimitLine = new a5.g_2(37f - minValue, "37.0℃");
        temperatureLimitLine.s(a5.g_2.a_2.LEFT_TOP);
        temperatureLimitLine.j(5f, 5f, 1f);
        temperatureLimitLine.h(ContextCompat.getColor(getContext(), R.color.color_blue_light));
        temperatureLimitLine.t(ContextCompat.getColor(getContext(), R.color.color_blue_light));
        temperatureLimitLine.u(2f);
        temperatureLimitLine.i(11f);

        leftAxis.j(temperatureLimitLine);

        entries4 = new ArrayList<>();

        // This adds 48 vertical lines, one every 30 minutes (x = minutes / 100), each running from
        // y 0 to 3.
        for (int i=0; i<24*60; i = i+30) {
            List<i_2> list = new ArrayList<>();
            float f2 = i / 100.0F;
            list.add(new i_2(f2, 0));
            list.add(new i_2(f2, 37 - minValue));

            k_2 set1 = new k_2(list, String.valueOf(i+ 1));
            set1.E0(false);
            set1.b0(false);
            set1.o0(ContextCompat.getColor(getContext(), R.color.color_black_light));
            set1.y0(false);
            set1.q0(false);

            entries4.add(set1);
            lineData.a(set1);
        }

        lineData.s();
    }

    @Override
    public void setTemperatureType(int type) {
        super.setTemperatureType(type);
        // 2 is the Celsius type
        if (type == 2) {
            temperatureLimitLine.r("37.0℃");
        } else {
            temperatureLimitLine.r("98.6℉");
        }
        chart.invalidate();
    }
}
