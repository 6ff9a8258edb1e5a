package chart.data;

import b5.i_2;

/**
 * Base of the other data-set interfaces here; adds only a bar shadow color.
 */
public interface BarDataSet<T extends i_2> extends DataSet<T> {

    int getBarShadowColor();
}
