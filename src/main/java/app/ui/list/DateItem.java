/*
 * List row for one date in a FlexibleAdapter list, showing the day number and, when asked, a month
 * label. The day text's selected state follows the adapter's selection, both on bind and when the
 * holder toggles activation. equals is identity, so two rows for the same date stay distinct
 * items.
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
import com.brirotro.zalnolia.databinding.ItemDateBinding;

import java.util.List;

public class DateItem extends AbstractFlexibleItem<DateItem.DateViewHolder> {
    private Integer day;
    private Integer month;
    private Boolean showMonth;
    private Long timeMillis;

    public DateItem(Integer month, Integer day, Boolean showMonth, Long timeMillis) {
        // Stored shifted up by one: a month argument of 0 is kept as 1, and getMonth returns this
        // shifted value.
        this.month = month + 1;
        this.day = day;
        this.showMonth = showMonth;
        this.timeMillis = timeMillis;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_date;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, DateItem.DateViewHolder holder, int position, List<Object> payloads) {
        Context context = holder.itemView.getContext();
        // showMonth is unboxed here, so it must be non-null.
        if (showMonth) {
            holder.binding.tvMonth.setVisibility(View.VISIBLE);
            // The shifted month is the format argument of the memo_month string.
            holder.binding.tvMonth.setText(context.getString(R.string.memo_month, month));
        } else {
            holder.binding.tvMonth.setVisibility(View.GONE);
        }
        holder.binding.tvDay.setText(String.valueOf(day));

        // Set in both directions on every bind, because a recycled holder keeps the selected flag
        // from the row it showed before.
        if (adapter.isSelected(position)) {
            holder.binding.tvDay.setSelected(true);
        } else {
            holder.binding.tvDay.setSelected(false);
        }
    }


    @Override
    public DateViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new DateViewHolder(view, adapter);
    }

    class DateViewHolder extends FlexibleViewHolder {
        private ItemDateBinding binding;

        public DateViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            binding = (ItemDateBinding) DataBindingUtil.bind(view);
        }

        @Override
        public void toggleActivation() {
            super.toggleActivation();
            // Re-reads the selection after the toggle, so the highlight matches without a full
            // rebind.
            binding.tvDay.setSelected(mAdapter.isSelected(getFlexibleAdapterPosition()));
        }
    }

    public Integer getDay() {
        return day;
    }

    /**
     * Returns the time passed to the constructor, unchanged.
     */
    public Long getTimeMillis() {
        return timeMillis;
    }

    public Integer getMonth() {
        return month;
    }
}
