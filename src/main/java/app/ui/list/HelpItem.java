/*
 * List row that shows a title and content pair from a HelpInfo in a FlexibleAdapter list. The
 * layout is bound through data binding once per holder, in its constructor, and bindViewHolder
 * only sets the two texts. equals is identity, so two entries with the same text remain separate
 * rows.
 */
package app.ui.list;

import androidx.databinding.DataBindingUtil;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;
import android.content.Context;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ItemHelpLvBinding;

import java.util.List;

public class HelpItem extends AbstractFlexibleItem<HelpItem.HelpViewHolder> {
    private HelpInfo info;

    public HelpItem(HelpInfo info) {
        this.info = info;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_help_lv;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, HelpViewHolder holder, int position, List<Object> payloads) {
        Context context= holder.itemView.getContext();
        // info is dereferenced here, so the item needs a non-null HelpInfo.
        holder.binding.tvTitle.setText(info.getTitle());
        holder.binding.tvContent.setText(info.getContent());
    }

    @Override
    public HelpViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new HelpViewHolder(view, adapter);
    }

    class HelpViewHolder extends FlexibleViewHolder {
        private ItemHelpLvBinding binding;

        public HelpViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // The binding is created once per view and reused on every rebind of the recycled
            // holder.
            binding = (ItemHelpLvBinding) DataBindingUtil.bind(view);
        }
    }

    /**
     * Plain holder for the two strings; neither is checked for null or empty.
     */
    public static class HelpInfo{
        private String title;
        private String content;

        public HelpInfo(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

    }
}
