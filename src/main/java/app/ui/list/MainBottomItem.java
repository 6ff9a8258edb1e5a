package app.ui.list;

import android.view.View;

import com.brirotro.zalnolia.R;

import java.util.List;

/**
 * Layout-only item with no data: s binds nothing and the holder keeps no binding.
 */
public class MainBottomItem extends ld.a_2<MainBottomItem.MainBottomViewHolder> {

    @Override
    public int d() {
        return R.layout.item_main_bottom;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public void s(id.b_2 adapter, MainBottomViewHolder holder, int position, List payloads) {
    }

    @Override
    public MainBottomViewHolder q(View view, id.b_2 adapter) {
        return new MainBottomViewHolder(view, adapter);
    }

    class MainBottomViewHolder extends nd.b_2 {
        public MainBottomViewHolder(View view, id.b_2 adapter) {
            super(view, adapter);
        }
    }
}
