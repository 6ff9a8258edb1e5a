/*
 * Static list row that only inflates item_main_bottom and binds no data, so every bind leaves the
 * layout as inflated. Because equals is identity, each instance counts as its own row in the
 * FlexibleAdapter.
 */
package app.ui.list;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;
import android.view.View;

import com.brirotro.zalnolia.R;

import java.util.List;

public class MainBottomItem extends AbstractFlexibleItem<MainBottomItem.MainBottomViewHolder> {

    @Override
    public int getLayoutRes() {
        return R.layout.item_main_bottom;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    /**
     * Left empty because the layout has no per-item content to set.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MainBottomViewHolder holder, int position, List<Object> payloads) {
    }

    @Override
    public MainBottomViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MainBottomViewHolder(view, adapter);
    }

    class MainBottomViewHolder extends FlexibleViewHolder {
        public MainBottomViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
