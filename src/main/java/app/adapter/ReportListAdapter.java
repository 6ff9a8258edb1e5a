package app.adapter;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * The daily report's memo list: a FlexibleAdapter of the report's rows, with the screen as its
 * listener.
 */
public class ReportListAdapter<T extends IFlexible> extends FlexibleAdapter<T> {

    public ReportListAdapter(List<T> items, Object listeners) {
        super(items, listeners);
    }
}
