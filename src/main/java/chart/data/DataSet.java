package chart.data;

import a5.j_2;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import b5.i_2;

import java.util.List;

/**
 * 数据接口
 *
 */
public interface DataSet<T extends i_2> {
    /**
     * 计算最大和最小值
     */
    void calcMinMax(float chartMinX, float chartMaxX);

    /**
     * Returns a list, so any number of entries, including none, may share one x value.
     */
    List<T> getEntriesForXValue(float xValue);

    T getEntryForIndex(int entryIndex);

    T getEntryForPixel(float xValue, float yValue);

    float getYMax();

    float getYMin();

    float getXMin();

    float getXMax();

    /**
     * Upper bound for indices passed to getEntryForIndex.
     */
    int getEntryCount();

    T getEntryForHighlight(float x, float y, b5.h_2.a_2 dataSetIndex);

    int getColorAt(int index);

    boolean isHighlightEnabled();

    boolean isVisible();

    Typeface getValueTypeface();

    void setValueFormatter(c5.e_2 f);

    c5.e_2 getValueFormatter();

    float getYOffset();

    float getXOffset();

    List<Integer> getColors();

    int getColor();

    void setDrawValues(boolean enabled);

    j_2.a_2 getValueTextStyle();

    float getValueTextSize();

    boolean isDrawValues();

    String getLabel();

    i5.a_2 getDataSetAt(int positionByLabel);

    List<i5.a_2> getValues();

    DashPathEffect getDashPathEffect();

    boolean isDashedLine();

    boolean isVisibleEntries();

    i5.a_2 getEntryForXValue();

    a5.e_2.c_2 getLabelPosition();

    /**
     * Inverse of getEntryForIndex: maps an entry back to its position in this set.
     */
    int getEntryIndex(T e);

    int getEntryIndexForX(int x);

    k5.d_2 getOffsetPoint();
}
