/*
 * Read-and-style contract over chart entries of type T, which must extend Entry. Callers get value
 * bounds, look up entries by index, x value, pixel or highlight position, and read colors,
 * typeface, offsets, dash effect and label. Value formatting and value drawing each have a setter
 * and a getter. calcMinMax takes the chart's x range as bounds.
 */
package chart.data;

import com.github.mikephil.charting.components.YAxis;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * 数据接口
 *
 */
public interface DataSet<T extends Entry> {
    /**
     * 计算最大和最小值
     */
    void calcMinMax(float chartMinX, float chartMaxX);

    /**
     * Returns a list, so zero or several entries may match one x value.
     */
    List<T> getEntriesForXValue(float xValue);

    T getEntryForIndex(int entryIndex);

    T getEntryForPixel(float xValue, float yValue);

    float getYMax();

    float getYMin();

    float getXMin();

    float getXMax();

    int getEntryCount();

    /**
     * The third parameter is named dataSetIndex but typed as DataSet.Rounding, so callers pass a
     * rounding mode.
     */
    T getEntryForHighlight(float x, float y, com.github.mikephil.charting.data.DataSet.Rounding dataSetIndex);

    int getColorAt(int index);

    boolean isHighlightEnabled();

    boolean isVisible();

    Typeface getValueTypeface();

    void setValueFormatter(com.github.mikephil.charting.formatter.ValueFormatter f);

    com.github.mikephil.charting.formatter.ValueFormatter getValueFormatter();

    float getYOffset();

    float getXOffset();

    List<Integer> getColors();

    int getColor();

    void setDrawValues(boolean enabled);

    YAxis.AxisDependency getValueTextStyle();

    float getValueTextSize();

    boolean isDrawValues();

    String getLabel();

    com.github.mikephil.charting.model.GradientColor getDataSetAt(int positionByLabel);

    List<com.github.mikephil.charting.model.GradientColor> getValues();

    DashPathEffect getDashPathEffect();

    boolean isDashedLine();

    boolean isVisibleEntries();

    com.github.mikephil.charting.model.GradientColor getEntryForXValue();

    com.github.mikephil.charting.components.Legend.LegendForm getLabelPosition();

    int getEntryIndex(T e);

    /**
     * Takes an int x, while the other x lookups here take float.
     */
    int getEntryIndexForX(int x);

    com.github.mikephil.charting.utils.MPPointF getOffsetPoint();
}
