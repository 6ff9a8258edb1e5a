package chart.data;

import b5.i_2;

/**
 * Entry type is fixed to b5.i_2; adds center radius and scatter shape size.
 */
public interface PieDataSet extends LineScatterDataSet<i_2> {

    int getCenterRadius();

    int getScatterShapeSize();
}
