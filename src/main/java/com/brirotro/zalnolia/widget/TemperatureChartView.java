/*
 * Draws a draggable line chart of one day of temperature readings. The x value is the minutes
 * since a start time divided by 100, and the y value is the reading minus a fixed floor.
 * addTemperatures drops invalid readings, thins readings that are a minute or less apart, and
 * opens a new line segment after a gap of six minutes or more. setStartTime must come before any
 * readings are added, because every x position depends on it.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Temperature;
import util.temperature.TemperatureUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TemperatureChartView extends RelativeLayout {

    /**
     * 1000 ms × 60 × 6 = 360,000 ms, or six minutes; a gap at least this long between plotted
     * readings breaks the line.
     */
    public static final Long segmentGapMillis = 1000L * 60 * 6;
    /**
     * Static, so every chart shares one formatter and each construction sets its time zone again;
     * formatting in GMT makes a duration print as elapsed hours and minutes.
     */
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * The value 2 selects Celsius formatting for axis and limit-line labels; any other value
     * converts to Fahrenheit.
     */
    int temperatureType = 2;

    protected long startTime;

    float minValue, maxValue;

    LineChart chart;
    /**
     * Points of the segment being built; the newest data set wraps this same list, so adding to
     * the list extends that segment.
     */
    List<Entry> entries;
    LineData lineData;
    private int lineColor;
    private LimitLine lowerLimitLine, upperLimitLine;
    /**
     * The last reading actually plotted, used for the gap checks; null makes the next reading
     * start a new segment.
     */
    Temperature lastTemperature;
    private int fillColor;
    private boolean autoMoveX = false;


    public TemperatureChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart();
    }

    public TemperatureChartView(Context context) {
        super(context);
        initChart();
    }

    // x position in units of 100 minutes since the start time
    float toChartX(Temperature temperature) {
        // Example: a reading 90 minutes after startTime gives 90 / 100 = 0.9, and one 24 hours
        // after gives 14.4, the axis maximum.
        return ((float) (temperature.getRecordTime() - startTime) / 1000 / 60) / 100;
    }

    public synchronized void clearData() {
        lastTemperature = null;
        entries = null;
        // Removes all data sets but keeps the same LineData attached; highlightValues(null) hides
        // the marker and fitScreen resets the viewport.
        lineData.clearValues();
        lineData.notifyDataChanged();
        chart.highlightValues(null);
        chart.fitScreen();
        chart.notifyDataSetChanged();
    }


    public void setAutoMoveX(boolean autoMoveX) {
        this.autoMoveX = autoMoveX;
    }

    LineDataSet createDataSet() {
        // The label is the set's 1-based position, for example "3" for the third segment.
        LineDataSet dataSet = new LineDataSet(entries, String.valueOf(lineData.getDataSetCount() + 1));
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        // Colours are read when the set is created, so setLineColor affects only later segments.
        dataSet.setColor(lineColor);
        dataSet.setFillDrawable(getResources().getDrawable(R.drawable.shape_line_chat_shadow));
        dataSet.setDrawIcons(true);
        dataSet.setDrawFilled(true);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setFillColor(fillColor);
        dataSet.setLineWidth(1.8f);
        return dataSet;
    }

    Entry createEntry(float x, float y, Temperature temperature) {
        // The reading is stored as the entry's data object, so the original reading stays attached
        // to the point.
        return new Entry(x, y, temperature);
    }

    protected void initChart() {

        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        lineColor = ContextCompat.getColor(getContext(), R.color.color_blue_light);
        fillColor = ContextCompat.getColor(getContext(), R.color.color_level2);

        chart = LayoutInflater.from(getContext()).inflate(R.layout.layout_line_chart, this)
                .findViewById(R.id.lineChart);

        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);

        TemperatureMarkerView marker = new TemperatureMarkerView(getContext());
        marker.setChartView(chart);
        chart.setMarker(marker);
        chart.setDrawMarkers(true);
        chart.setHighlightPerDragEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        // The range 0 to 14.4 covers 1440 minutes, one day; a granularity of 0.3 keeps labels at
        // least 30 minutes apart.
        xAxis.setAxisMinimum(0.0f);
        xAxis.setAxisMaximum(14.4f);
        xAxis.setGranularity(0.3f);
        xAxis.setLabelCount(8);
        xAxis.setValueFormatter(new TimeAxisFormatter());
        xAxis.setTextSize(11f);

        minValue = 34.0f;
        maxValue = 42.0f;

        YAxis yAxis = chart.getAxisLeft();
        // The y axis is in offset units, 0 to 8 for the range 34 to 42, and
        // TemperatureAxisFormatter adds minValue back for its labels.
        yAxis.setAxisMinimum(0);
        yAxis.setAxisMaximum(maxValue - minValue);
        yAxis.setGranularity(1.0f);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawLabels(true);
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new TemperatureAxisFormatter());
        yAxis.setTextSize(11f);

        lineData = new LineData();
        lineData.setDrawValues(false);
        chart.setData(lineData);
        chart.notifyDataSetChanged();

    }

    public synchronized void addTemperatures(List<Temperature> temperatures) {
        Float lastPos = null;
        for (Temperature temperature : temperatures) {
            // Skipped readings do not update lastTemperature, so they count in neither the gap
            // checks nor the segments.
            if (TemperatureUtils.isInvalidTemperature(temperature.getProcessed())) {
                continue;
            }
            // a long enough gap starts a new line segment
            if (lastTemperature == null || (temperature.getRecordTime() - lastTemperature.getRecordTime() >= segmentGapMillis)) {
                // A fresh list for the new segment; the set created next wraps it, and the
                // previous set keeps its own list.
                entries = new ArrayList<>();
                lineData.addDataSet(createDataSet());
            }
            // Example from start 0: readings at 0 s, 30 s, 90 s and 8 min are plotted at 0, 90 s
            // and 8 min. The 8-minute reading comes 6.5 minutes after the 90 s one, so it opens a
            // second segment. Six minutes is more than one, so a new segment always gets its first
            // point.
            if (lastTemperature == null || (temperature.getRecordTime() - lastTemperature.getRecordTime() > 1000 * 60)) {
                float x = toChartX(temperature);
                float y = temperature.getProcessed();
                // Example: 37.5 is stored as 3.5, and 45 is clamped to 42 and stored as 8.
                if (y < minValue) {
                    y = minValue;
                } else if (y > maxValue) {
                    y = maxValue;
                }
                y -= minValue;

                entries.add(createEntry(x, y, temperature));
                lastTemperature = temperature;
                lastPos = x;
            }
        }
        lineData.notifyDataChanged();
        chart.notifyDataSetChanged();

        if (lastPos != null) {
            // The view moves only if a point was added; it puts the left edge 1.2 units (120
            // minutes) before the newest point.
            chart.moveViewToX(lastPos - 1.2f);
            chart.notifyDataSetChanged();
        }
    }


    public void setLimitLines(Float upperLimit, Float lowerLimit) {
        // Each limit is moved into chart space by subtracting minValue, so 37.3 sits at 3.3. The
        // previous lines are removed first, so repeated calls do not stack them. A null argument
        // throws NullPointerException on unboxing.
        AxisBase yAxis = chart.getAxisLeft();
        if (upperLimitLine != null) {
            yAxis.removeLimitLine(upperLimitLine);
        }
        String upper;
        if (temperatureType == 2) {
            upper = TemperatureUtils.CELSIUS_UNIT_FORMAT.format(upperLimit);
        } else {
            upper = TemperatureUtils.FAHRENHEIT_UNIT_FORMAT.format(TemperatureUtils.celsiusToFahrenheit(upperLimit));
        }
        upperLimitLine = new LimitLine(upperLimit - minValue, upper);
        upperLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        upperLimitLine.enableDashedLine(5f, 5f, 1f);
        upperLimitLine.setLineColor(ContextCompat.getColor(getContext(), R.color.color_nomal_limit));
        upperLimitLine.setLineWidth(2f);
        yAxis.addLimitLine(upperLimitLine);

        if (lowerLimitLine != null) {
            yAxis.removeLimitLine(lowerLimitLine);
        }
        String lower;
        if (temperatureType == 2) {
            lower = TemperatureUtils.CELSIUS_UNIT_FORMAT.format(lowerLimit);
        } else {
            lower = TemperatureUtils.FAHRENHEIT_UNIT_FORMAT.format(TemperatureUtils.celsiusToFahrenheit(lowerLimit));
        }
        lowerLimitLine = new LimitLine(lowerLimit - minValue, lower);
        lowerLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        lowerLimitLine.enableDashedLine(5f, 5f, 1f);
        lowerLimitLine.setLineColor(ContextCompat.getColor(getContext(), R.color.color_nomal_limit));
        lowerLimitLine.setLineWidth(2f);
        yAxis.addLimitLine(lowerLimitLine);
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public void setTemperatureType(int temperatureType) {
        // Axis labels pick up the change on the next redraw; limit-line labels change only on the
        // next setLimitLines call.
        this.temperatureType = temperatureType;
    }

    class TimeAxisFormatter extends ValueFormatter {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // Converts units of 100 minutes to milliseconds: 0.3 gives 1,800,000 ms, printed as
            // "00:30" in GMT, and 14.4 gives 86,400,000 ms, which wraps to "00:00".
            long time = (long) (value * 100 * 60 * 1000);
            if (time == 0) {
                return "00:00";
            } else if (time == 30) {
                return "00:30";
            } else if (time == 1440) {
                return "00:00";
            }
            return timeFormat.format(time);
        }
    }

    class TemperatureAxisFormatter extends ValueFormatter {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            NumberFormat unitFormat;
            float temp;
            if (temperatureType == 2) {
                unitFormat = TemperatureUtils.CELSIUS_UNIT_FORMAT;
                // Adds the floor back, so an axis value of 3 is labelled 37 in Celsius format; for
                // other types this Celsius value is converted to Fahrenheit first.
                temp = value + minValue;
            } else {
                unitFormat = TemperatureUtils.FAHRENHEIT_UNIT_FORMAT;
                temp = TemperatureUtils.celsiusToFahrenheit(value + minValue);
            }
            return unitFormat.format(temp);
        }
    }

}
