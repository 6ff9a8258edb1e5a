/*
 * Plots a batch of temperature readings as a fixed report chart with dragging and highlighting
 * turned off. Each reading is placed by the minutes between its time and startTime plus xOffset.
 * createEntry attaches a memo icon to the first reading of a minute that has a memo, and uses
 * lastMinute to skip later readings in that minute. The axis formatters invert the x mapping and
 * add minValue back to the y offsets.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.Temperature;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import util.temperature.TemperatureUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ReportLineChart extends TemperatureChartView {

    /**
     * Shared by every instance and set to GMT in each initChart, so hours come from the raw
     * millisecond value with no local zone shift.
     */
    static SimpleDateFormat hourFormat = new SimpleDateFormat("H", Locale.getDefault());

    private final DecimalFormat temperatureFormat = new DecimalFormat("#.##");
    private long xOffset = 0;
    private Map<Long, MemoModel> memos = new androidx.collection.ArrayMap<>();

    // cache
    private Long lastMinute = null;

    public ReportLineChart(Context context) {
        super(context);
    }
    public ReportLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float toChartX(Temperature temperature) {
        // Milliseconds to minutes, then divided by 100: a reading 5,400,000 ms after startTime,
        // with zero offset, is 90 minutes and lands at x 0.9.
        return ((temperature.getRecordTime() - startTime - xOffset)/1000f/60f)/100f;
    }

    @Override
    public synchronized void clearData() {
        super.clearData();
        // Reset so the first reading after a clear can carry an icon even if it shares a minute
        // with the last reading before the clear.
        lastMinute = null;
    }

    @Override
    Entry createEntry(float x, float y, Temperature temperature) {
        // Minutes since the epoch, which is the unit the memos keys must use.
        long tempMi = TimeUnit.MILLISECONDS.toMinutes(temperature.getRecordTime());

        // An icon can be attached only when the minute differs from the previous call's, so
        // consecutive readings in one minute get at most one icon.
        if (lastMinute == null || (lastMinute != tempMi)) {
            lastMinute = tempMi;

            if (memos.containsKey(tempMi)) {
                MemoModel memo = memos.get(tempMi);
                if (memo.getType() == MemoModel.MEMO_TYPE_SYMPTOMS) {
                    return new Entry(x, y, ContextCompat.getDrawable(getContext(), R.mipmap.ic_pdf_tag4), temperature);
                } else if (memo.getType() == MemoModel.MEMO_TYPE_HOSPITAL) {
                    return new Entry(x, y, ContextCompat.getDrawable(getContext(), R.mipmap.ic_pdf_tag1), temperature);
                } else if (memo.getType() == MemoModel.MEMO_TYPE_MEDICATION) {
                    return new Entry(x, y, ContextCompat.getDrawable(getContext(), R.mipmap.ic_pdf_tag3), temperature);
                } else if (memo.getType() == MemoModel.MEMO_TYPE_PHYSICAL_COOLING) {
                    return new Entry(x, y, ContextCompat.getDrawable(getContext(), R.mipmap.ic_pdf_tag2), temperature);
                } else {
                    return new Entry(x, y, ContextCompat.getDrawable(getContext(), R.mipmap.ic_pdf_tag5), temperature);
                }
            }
        }

        return new Entry(x, y, temperature);
    }

    @Override
    protected void initChart() {
        super.initChart();

        hourFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        chart.setDragEnabled(false);
        chart.setDrawMarkers(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);

        AxisBase xAxis = chart.getXAxis();
        xAxis.setAxisMinimum(0F);
        // 7.25 is 725 minutes; a granularity of 0.6 keeps labels at least 60 minutes apart.
        xAxis.setAxisMaximum(7.25F);
        xAxis.setGranularity(0.6f);
        xAxis.setLabelCount(12);
        xAxis.setValueFormatter(new TimeAxisFormatter());

        AxisBase leftAxis = chart.getAxisLeft();
        leftAxis.setValueFormatter(new TemperatureAxisFormatter());
    }

    @Override
    public synchronized void addTemperatures(List<Temperature> temps) {
        chart.setMaxVisibleValueCount(temps.size());
        super.addTemperatures(temps);
    }

    /**
     * set the memos, keyed by minute
     */
    public void setMemos(Map<Long, MemoModel> memos) {
        this.memos = memos;
    }

    /**
     * Shifts plotted x back and time labels forward by the same amount, so each label still shows
     * a reading's time since startTime.
     */
    public void setxOffset(long xOffset) {
        this.xOffset = xOffset;
    }

    class TimeAxisFormatter extends ValueFormatter {

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // Inverts toChartX without startTime: value 0.6 with zero offset gives 3,600,000 ms,
            // formatted as "1"; exactly 24 hours is handled separately because "H" would print 0.
            long time = (long) (value * 100 * 60 * 1000) + xOffset;
            if (time == 0){
                return "0";
            }
            if (time == 24 * 60 * 60 * 1000){
                return "24";
            }
            return hourFormat.format(time);
        }
    }

    class TemperatureAxisFormatter extends ValueFormatter {

        /**
         * With minValue 34, an offset of 3.5 becomes 37.5, and "#.##" prints at most two decimals.
         */
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // 2 is the Celsius type
            return temperatureFormat.format(temperatureType == 2 ? (value + minValue) : TemperatureUtils.celsiusToFahrenheit(value + minValue));
        }
    }
}
