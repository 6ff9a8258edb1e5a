/*
 * Plots temperature readings as a line chart over one day, with x measured in hundreds of minutes
 * from startTime and y as the temperature minus minValue. Readings enter through addTemperature or
 * addTemperatures. Each reading passes a validity check, then a six-minute gap test that opens a
 * new data set, then a one-minute thinning test, and is then clamped and appended to entries, the
 * list owned by the newest data set. lastTemperature carries the gap state between calls, and
 * clear resets it together with all data sets. The axis formatters turn the shifted values back
 * into clock times and Celsius or Fahrenheit labels.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Temperature;

import util.temperature.TemperatureUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BaseLineChart extends RelativeLayout {

    /**
     * In x units 2.4 is 240 minutes, since one unit equals TIME_SCALE minutes.
     */
    public static final float VISIBLE_X_RANGE = 2.4f;  //显示多长时间的数据
    public static final float TIME_SCALE = 100; //横坐标每个单位代表100分钟
    public static final float AXIS_TEXT_SIZE = 11;
    public static final float LINE_WIDTH = 1.8f;
    /**
     * A gap of this length or more between readings starts a new data set, which breaks the line.
     */
    public static final Long RESET_INTERVAL_MS = 6 * 60 * 1000l; // 6min

    /**
     * Shared by every instance; init sets it to GMT so that an axis value formats as an offset
     * from midnight, not as local time.
     */
    public static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());


    public LineChart chart;

    public LineData chartData;

    /**
     * The value list of the most recently created data set, so appending here extends that set.
     */
    public List<Entry> entries;

    /**
     * 2 selects Celsius labels and any other value selects Fahrenheit.
     */
    public int temperatureType = 2;//温度制式

    /**
     * Readings are clamped into this range and plotted as offsets from minValue.
     */
    public float minValue;//最小值
    public float maxValue;//最大值

    private int lineColor; //线条颜色
    private int secondaryColor; //线条次要颜色

    private LimitLine normalMaxLine, normalMinLine; //正常温度线

    /**
     * When true, addTemperature scrolls the view to center each new point.
     */
    private boolean autoMoveX = false;   // 是否自动移动X轴
    /**
     * Epoch milliseconds that map to x = 0.
     */
    public long startTime;  //开始时间

    /**
     * The last plotted reading, which drives the six-minute and one-minute gap checks.
     */
    public Temperature lastTemperature;


    public BaseLineChart(Context context) {
        super(context);
        init();
    }

    public BaseLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public BaseLineChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called from every constructor, so an override runs during construction and must call this
     * first, because it uses chart.
     */
    @CallSuper
    public void init() {

        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        lineColor = ContextCompat.getColor(getContext(), R.color.color_blue_light);
        secondaryColor = ContextCompat.getColor(getContext(), R.color.color_level2);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_line_chart, this);

        chart = view.findViewById(R.id.lineChart);
        chart.getDescription().setEnabled(false);


        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setPinchZoom(false);

        chart.setScaleEnabled(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);

        // 坐标轴
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);

        MarkerView markView = new TemperatureMarkerView(getContext());
        markView.setChartView(chart); // For bounds control
        chart.setMarker(markView); // Set the marker to the chart
        chart.setDrawMarkers(true);
        chart.setHighlightPerDragEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        // 0 to 14.4 units spans 1440 minutes, one full day, and a granularity of 0.3 is 30
        // minutes.
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(14.4f);
        xAxis.setGranularity(0.3f);
        xAxis.setLabelCount(8);
        xAxis.setValueFormatter(new TimeAxisFormatter());
        xAxis.setTextSize(AXIS_TEXT_SIZE);


        // The y axis runs from 0 to 8, which reads as 34 to 42 once minValue is added back. The
        // bounds are fixed here, so later changes to minValue or maxValue alter clamping and
        // labels but not the axis range.
        minValue = 34;
        maxValue = 42;

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(maxValue - minValue);
        leftAxis.setGranularity(1f);

        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setValueFormatter(new TemperatureAxisFormatter());
        leftAxis.setTextSize(AXIS_TEXT_SIZE);


        chartData = new LineData();
        chartData.setDrawValues(false);

        chart.setData(chartData);
        chart.notifyDataSetChanged();
    }


    /**
     * 添加一个数据
     */
    public synchronized void addTemperature(Temperature temperature) {

        // Invalid readings are dropped without touching lastTemperature, so they have no effect on
        // the gap checks.
        if (TemperatureUtils.isInvalidTemperature(temperature.getProcessed())) {
            return;
        }

        // 如果一个temperatureset已经结束，但是来了新的temperature，则需要重置entries并新开一个temperatureset
        if (lastTemperature == null || temperature.getRecordTime() - lastTemperature.getRecordTime() >= RESET_INTERVAL_MS) {
            // 创建temperatureset
            entries = new ArrayList<>();
            // The new LineDataSet keeps a reference to the fresh entries list, so the appends
            // below go into this set while earlier sets keep their own lists.
            chartData.addDataSet(createDataSet());
        }

        // 间隔一分钟以上
        if (lastTemperature != null && (temperature.getRecordTime() - lastTemperature.getRecordTime() <= 1 * 60 * 1000l)) {
            // A reading at most 60,000 ms after the last plotted one is skipped. With the last
            // reading at 0 ms, a new one at 60,000 ms is dropped and one at 61,000 ms is plotted.
            // A gap of six minutes or more always passes, so a newly opened set gets this point.
            return;
        }

        float x = computeX(temperature);

        float value = temperature.getProcessed();
        // Out-of-range values are clamped before the shift: 45 becomes 42 and plots at y = 8,
        // while 30 becomes 34 and plots at y = 0.
        if (value < minValue)
            value = minValue;
        else if (value > maxValue)
            value = maxValue;


        float y = value - minValue;

        // 创建entry
        entries.add(createEntry(x, y, temperature));

        // Updated only for plotted readings, so readings skipped within the minute do not move the
        // reference point.
        lastTemperature = temperature;

        // 渲染数据
        chartData.notifyDataChanged();

        // 渲染图表
        chart.notifyDataSetChanged();

        if (autoMoveX) {
            // Subtracting half the visible range centers x in the window: x = 5.0 moves the left
            // edge to 3.8.
            chart.moveViewToX(x - VISIBLE_X_RANGE / 2);
            chart.notifyDataSetChanged();
        }
    }

    /**
     * 添加一组数据
     */
    public synchronized void addTemperatures(List<Temperature> temperatures) {
        // Holds the x of the last plotted reading; it stays null when nothing in the list was
        // plotted, which skips the scroll.
        Float lastX = null;

        // Applies the same filtering as addTemperature to each element, but notifies the chart
        // only once, after the loop.
        for (Temperature temperature : temperatures) {
            if (TemperatureUtils.isInvalidTemperature(temperature.getProcessed())) {
                continue;
            }

            // 如果一个temperatureset已经结束，但是来了新的temperature，则需要重置entries并新开一个temperatureset
            if (lastTemperature == null || temperature.getRecordTime() - lastTemperature.getRecordTime() >= RESET_INTERVAL_MS) {
                entries = new ArrayList<>();
                chartData.addDataSet(createDataSet());
            }

            // 间隔一分钟以上
            if (lastTemperature != null && (temperature.getRecordTime() - lastTemperature.getRecordTime() <= 1 * 60 * 1000l)) {
                continue;
            }

            float x = computeX(temperature);

            float value = temperature.getProcessed();
            if (value < minValue)
                value = minValue;
            else if (value > maxValue)
                value = maxValue;


            float y = value - minValue;

            // 创建entry
            entries.add(createEntry(x, y, temperature));

            lastTemperature = temperature;
            lastX = x;

        }

        // 渲染数据
        chartData.notifyDataChanged();

        // 渲染图表
        chart.notifyDataSetChanged();

        // Scrolls to the last plotted point whether or not autoMoveX is set.
        if (lastX != null) {
            chart.moveViewToX(lastX - VISIBLE_X_RANGE / 2);
            chart.notifyDataSetChanged();
        }
    }

    /**
     * 计算横坐标
     */
    public float computeX(Temperature temperature) {
        // Minutes since startTime divided by TIME_SCALE: a reading 90 minutes after startTime
        // gives 5,400,000 / 1000 / 60 / 100 = 0.9. Readings taken before startTime give a negative
        // x.
        return (temperature.getRecordTime() - startTime) / 1000f / 60f / TIME_SCALE;
    }


    /**
     * Read only in createDataSet, so the new color applies to data sets created afterwards, not to
     * existing ones.
     */
    public void setLineColor(@ColorInt int lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * Affects x only for readings added afterwards; existing entries keep their positions.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @CallSuper
    public synchronized void clear() {
        // With lastTemperature null, the next plotted reading opens a new data set, which also
        // replaces the null entries list. clearValues removes every data set from chartData.
        lastTemperature = null;
        entries = null;
        chartData.clearValues();
        chartData.notifyDataChanged();

        chart.highlightValues(null);
        chart.fitScreen();
        chart.notifyDataSetChanged();
    }


    public LineDataSet createDataSet() {
        // The label is the current set count plus one, taken before this set is added, so the
        // first set is labelled 1.
        LineDataSet dataSet = new LineDataSet(entries, String.valueOf(chartData.getDataSetCount() + 1));

        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setColor(lineColor);
        dataSet.setFillDrawable(getResources().getDrawable(R.drawable.shape_line_chat_shadow));

        dataSet.setDrawIcons(true);
        dataSet.setDrawFilled(true);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setFillColor(secondaryColor);


        dataSet.setLineWidth(LINE_WIDTH);

        return dataSet;
    }

    /**
     * The Temperature is stored as the entry's data, so it can be retrieved from the Entry when it
     * is highlighted.
     */
    public Entry createEntry(float x, float y, Temperature temperature) {
        Entry entry = new Entry(x, y, temperature);

        return entry;
    }


    /**
     * Draws dashed lines at the normal minimum and maximum and removes any lines left by an
     * earlier call. Limits are given in Celsius and placed relative to minValue, so a normalMin of
     * 36.0 lands at y = 2.0. Labels show Fahrenheit unless temperatureType is 2, and they are
     * built at call time.
     */
    public void setNormalLimits(Float normalMin, Float normalMax) {
        YAxis leftAxis = chart.getAxisLeft();
        if (normalMinLine != null) {
            leftAxis.removeLimitLine(normalMinLine);
        }
        String temperatureStr;
        if (temperatureType == 2) {
            temperatureStr = TemperatureUtils.CELSIUS_FORMAT.format(normalMin);
        } else {
            temperatureStr = TemperatureUtils.FAHRENHEIT_FORMAT.format(TemperatureUtils.celsiusToFahrenheit(normalMin));
        }
        normalMinLine = new LimitLine(normalMin - minValue, temperatureStr);

        normalMinLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);


        normalMinLine.enableDashedLine(5f, 5f, 1f);
        normalMinLine.setLineColor(ContextCompat.getColor(getContext(), R.color.color_nomal_limit));
        normalMinLine.setLineWidth(2f);

        leftAxis.addLimitLine(normalMinLine);

        if (normalMaxLine != null) {
            leftAxis.removeLimitLine(normalMaxLine);
        }

        if (temperatureType == 2) {
            temperatureStr = TemperatureUtils.CELSIUS_FORMAT.format(normalMax);
        } else {
            temperatureStr = TemperatureUtils.FAHRENHEIT_FORMAT.format(TemperatureUtils.celsiusToFahrenheit(normalMax));
        }
        normalMaxLine = new LimitLine(normalMax - minValue, temperatureStr);
        normalMaxLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);

        normalMaxLine.enableDashedLine(5f, 5f, 1f);
        normalMaxLine.setLineColor(ContextCompat.getColor(getContext(), R.color.color_nomal_limit));
        normalMaxLine.setLineWidth(2f);

        leftAxis.addLimitLine(normalMaxLine);

    }

    public void setAutoMoveX(boolean autoMoveX) {
        this.autoMoveX = autoMoveX;
    }

    /**
     * TemperatureAxisFormatter reads temperatureType each time it draws, so axis labels follow
     * this change, but existing limit-line labels keep the unit they were built with.
     */
    @CallSuper
    public void setTemperatureType(int type) {
        temperatureType = type;
    }

    public class TimeAxisFormatter extends ValueFormatter {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // Converts axis units to milliseconds after midnight GMT: 0.3 gives about 1,800,000
            // ms, which is formatted as 00:30.
            long time = (long) (value * TIME_SCALE * 60 * 1000);
            // 禁用24:00
            if (time == 0) {
                return "00:00";
            } else if (time == 30) {
                return "00:30";
            } else if (time == 24 * 60) {
                return "00:00";
            } else {
                return TIME_FORMAT.format(time);
            }

        }
    }

    public class TemperatureAxisFormatter extends ValueFormatter {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // Adds minValue back, so y = 3 reads as 37 in Celsius or its converted Fahrenheit
            // value.
            if (temperatureType == 2) {
                return TemperatureUtils.CELSIUS_FORMAT.format(minValue + value);
            } else {
                return TemperatureUtils.FAHRENHEIT_FORMAT.format(TemperatureUtils.celsiusToFahrenheit(minValue + value));
            }

        }
    }
}
