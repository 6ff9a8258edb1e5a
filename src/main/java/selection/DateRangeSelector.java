package selection;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Keeps the chosen day of the history's date list selected in its adapter. In single mode (1) a
 * new choice replaces the previous one; the rows redraw from adapter.isSelected.
 */
public class DateRangeSelector {
    private final FlexibleAdapter<?> adapter;
    private int selectionMode;

    public DateRangeSelector(FlexibleAdapter<?> adapter, int selectionMode) {
        this.adapter = adapter;
        this.selectionMode = selectionMode;
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        adapter.setMode(selectionMode);
    }

    /**
     * Returns whether the position is selected afterwards.
     */
    public boolean toggleSelection(int position) {
        if (selectionMode == 1 && !adapter.isSelected(position)) {
            adapter.clearSelection();
        }
        adapter.toggleSelection(position);
        adapter.notifyItemChanged(position);
        return adapter.isSelected(position);
    }
}
