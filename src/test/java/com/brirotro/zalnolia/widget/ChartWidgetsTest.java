/*
 * Builds the temperature chart widgets in Robolectric and checks the chart data they derive from
 * readings made by a small helper. The equipment chart test traces readings into segments after
 * the 48 grid data sets, clamps and axis bounds, the visible window, rendering and clearing. The
 * limit-line test checks that lines are replaced and labelled in Fahrenheit, and the report chart
 * test checks its afternoon hour labels. The expected numbers show x as minutes divided by 100 and
 * y as Celsius minus 34.
 */
package com.brirotro.zalnolia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.zalnolia.model.Temperature;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import chart.data.LineDataSet;

/** The chart data the temperature chart widgets build from the readings they are given. */
@RunWith(RobolectricTestRunner.class)
public class ChartWidgetsTest {
    /**
     * Milliseconds in a minute; record times are millisecond offsets from the chart's start time
     * of 0.
     */
    private static final long MINUTE = 60_000L;
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * The processed value is the temperature the charts plot; the minute count becomes the record
     * time in milliseconds.
     */
    private static Temperature reading(long minutes, float celsius) {
        Temperature t = new Temperature();
        t.setRecordTime(minutes * MINUTE);
        t.setProcessed(celsius);
        return t;
    }

    @Test
    public void equipmentChartPlotsReadingsInSegmentsAndKeepsItsGrid() {
        MainLineChart chart = new MainLineChart(context);
        chart.setStartTime(0);
        // Minute 10 at 36.5 ℃ is expected at (0.1, 2.5): 10 / 100 on x and 36.5 − 34 on y.
        chart.addTemperatures(Arrays.asList(
                reading(10, 36.5f),
                reading(10, Float.NaN),   // invalid: skipped
                reading(11, 36.9f),       // one minute after the last kept one: dropped
                reading(12, 39.2f),       // above the 38 top: pinned there
                reading(20, 37f),         // 8 minutes later: a new segment
                reading(600, 36f)));      // ten hours: a new segment, the view follows it

        // The LineData object is kept in a variable so the check after clearData sees the same
        // instance shrink.
        LineData data = chart.chart.getData();
        // 48 half-hour grid lines, then the three segments
        assertEquals(51, data.getDataSetCount());
        // The minute-11 reading is absent, and 39.2 ℃ at minute 12 becomes (0.12, 4), which is 38
        // − 34.
        assertPoints(data.getDataSetByIndex(48), 0.1f, 2.5f, 0.12f, 4f);
        assertPoints(data.getDataSetByIndex(49), 0.2f, 3f);
        assertPoints(data.getDataSetByIndex(50), 6f, 2f);
        // The lowest visible x, 4.8, lies 1.2 units (120 minutes) before the last point at 6.
        assertEquals(4.8f, chart.chart.getLowestVisibleX(), 1e-4f);

        YAxis left = chart.chart.getAxisLeft();
        // With the 34 offset, the axis range 0 to 4 covers 34 to 38 ℃.
        assertEquals(0f, left.getAxisMinimum(), 0f);
        assertEquals(4f, left.getAxisMaximum(), 0f);
        LimitLine line = left.getLimitLines().get(0);
        // The 37 ℃ line sits at 37 − 34 = 3. Setting the type to 1 relabels the same line object:
        // 37 × 9/5 + 32 = 98.6 ℉.
        assertEquals(3f, line.getLimit(), 0f);
        assertEquals("37.0℃", line.getLabel());
        chart.setTemperatureType(1);
        assertEquals("98.6℉", line.getLabel());

        // Measuring, laying out and drawing into a 600×300 bitmap runs the render path over the
        // segments and limit line; this part passes as long as nothing throws.
        chart.chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.chart.layout(0, 0, 600, 300);
        chart.chart.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));

        // Clearing removes the three segments but keeps the 48 grid data sets in the same
        // LineData, and leaves no highlight.
        chart.clearData();
        assertEquals(48, data.getDataSetCount());
        assertNull(chart.chart.getHighlighted());
    }

    @Test
    public void limitLinesAreReplacedAndLabelledInTheChosenUnit() {
        TemperatureChartView chart = new TemperatureChartView(context);
        // Two lines are set twice, but only two remain afterwards, so each call replaces the
        // earlier lines instead of adding to them.
        chart.setLimitLines(38f, 36f);
        chart.setTemperatureType(1);
        chart.setLimitLines(37.5f, 35.5f);

        List<LimitLine> lines = chart.chart.getAxisLeft().getLimitLines();
        assertEquals(2, lines.size());
        // stored minus the 34 ℃ axis bottom
        assertEquals(3.5f, lines.get(0).getLimit(), 1e-4f);
        // 37.5 ℃ × 1.8 + 32 = 99.5 ℉, and below 35.5 ℃ gives 95.9 ℉; the unit chosen between the
        // calls applies to the second set of labels.
        assertEquals("99.5℉", lines.get(0).getLabel());
        assertEquals(1.5f, lines.get(1).getLimit(), 1e-4f);
        assertEquals("95.9℉", lines.get(1).getLabel());
        // The axis formatter adds the 34 back to the value 3 and shows 37 ℃ in the chosen unit,
        // 98.6 ℉.
        assertEquals("98.6℉", chart.chart.getAxisLeft().getValueFormatter().getAxisLabel(3f, null));
    }

    @Test
    public void reportAfternoonChartLabelsHoursFromNoonToMidnight() {
        ReportLineChart chart = new ReportLineChart(context);
        // A twelve-hour offset starts the axis at noon. The value 0.6 is 60 minutes later, giving
        // hour "13", and 7.2 is 720 minutes later, giving "24".
        chart.setxOffset(12 * 60 * MINUTE);
        assertEquals("13", chart.chart.getXAxis().getValueFormatter().getAxisLabel(0.6f, null));
        assertEquals("24", chart.chart.getXAxis().getValueFormatter().getAxisLabel(7.2f, null));
    }

    /**
     * The varargs hold flattened x, y pairs, so the set must have exactly half as many entries as
     * values, compared in order.
     */
    private static void assertPoints(LineDataSet set, float... xy) {
        assertEquals(xy.length / 2, set.getEntryCount());
        for (int i = 0; i < xy.length / 2; i++) {
            Entry e = set.getEntryForIndex(i);
            assertEquals(xy[2 * i], e.getX(), 1e-4f);
            assertEquals(xy[2 * i + 1], e.getY(), 1e-4f);
        }
    }
}
