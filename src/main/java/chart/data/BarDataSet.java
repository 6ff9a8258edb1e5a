/*
 * Adds a bar shadow color to the generic DataSet contract.
 */
package chart.data;

import com.github.mikephil.charting.data.Entry;

public interface BarDataSet<T extends Entry> extends DataSet<T> {

    int getBarShadowColor();
}
