package chart.data;

import com.github.mikephil.charting.data.Entry;

/**
 * Entry type is fixed to Entry; adds center radius and scatter shape size.
 */
public interface PieDataSet extends LineScatterDataSet<Entry> {

    int getCenterRadius();

    int getScatterShapeSize();
}
