package chart.data;

import android.graphics.DashPathEffect;

import b5.i_2;
import b5.k_2;

/**
 * Entry type is fixed to b5.i_2; getMode here returns k_2.a_2, not an int as in ChartDataSet.
 */
public interface LineDataSet extends CandleDataSet<i_2> {

    c5.d_2 getFillFormatter();

    k_2.a_2 getMode();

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
