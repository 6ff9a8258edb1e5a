package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.RequiresApi;

import f.g.c.a.h.l_2;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Full-day view labelled with hours only.
 */
public class LandspaceLineChart extends BaseLineChart {


    public static SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH", Locale.getDefault());

    public LandspaceLineChart(Context context) {
        super(context);
    }

    public LandspaceLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandspaceLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public LandspaceLineChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        super.init();

        HOUR_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+0"));


        f.g.c.a.e.a_2 xAxis = chart.getXAxis();
        xAxis.e0(0);
        // 1440 / 100 = 14.4 units, one day, the same span as the base axis.
        xAxis.c0(TIME_SCALE * 60 * 24 / TIME_SCALE / 100);
        // 1.2 units is 120 minutes, i.e. two hours.
        xAxis.l0(1.2f);
        xAxis.q0(12);

        xAxis.u0(new HourAxisFormatter());
    }


    public class HourAxisFormatter extends l_2 {

        @Override
        public String c(float value, f.g.c.a.e.a_2 axis) {
            // E.g. 1.2 gives 7200000 ms and "02"; 14.4 gives "00" because the format wraps at 24
            // hours.
            return HOUR_FORMAT.format((long) (value * TIME_SCALE * 60 * 1000));
        }
    }
}
