package chart.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

/**
 * Entry type is fixed to Entry; getMode here returns LineDataSet.Mode, not an int as in ChartDataSet.
 */
public interface LineDataSet extends CandleDataSet<Entry> {

    com.github.mikephil.charting.formatter.IFillFormatter getFillFormatter();

    com.github.mikephil.charting.data.LineDataSet.Mode getMode();

    DashPathEffect getDashPathEffectForLine();

    boolean isDrawCubic();

    boolean isDrawFilled();

    int getCubicIntensity();

    int getCircleColor(int index);

    boolean isDrawCircles();

    float getCircleRadius();

    int getFillColor();

    float getLineWidth();

    float getFillAlpha();
}
