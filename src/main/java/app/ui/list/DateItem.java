package app.ui.list;

import android.content.Context;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ItemDateBinding;

import java.util.List;

/**
 * List item for one day, optionally headed by its month label.
 */
public class DateItem extends ld.a_2<DateItem.DateViewHolder> {
    private Integer day;
    private Integer month;
    private Boolean showMonth;
    private Long timeMillis;

    public DateItem(Integer month, Integer day, Boolean showMonth, Long timeMillis) {
        // The stored month is one-based: a month of 0 is kept and shown as 1. month must be
        // non-null, or unboxing throws.
        this.month = month + 1;
        this.day = day;
        this.showMonth = showMonth;
        this.timeMillis = timeMillis;
    }

    @Override
    public int d() {
        return R.layout.item_date;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public void s(id.b_2 adapter, DateItem.DateViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        // showMonth must be non-null when bound, since unboxing a null Boolean throws.
        if (showMonth) {
            holder.binding.tvMonth.setVisibility(View.VISIBLE);
            holder.binding.tvMonth.setText(context.getString(R.string.memo_month, month));
        } else {
            holder.binding.tvMonth.setVisibility(View.GONE);
        }
        holder.binding.tvDay.setText(String.valueOf(day));

        // Both branches set tvDay's selected state, so a recycled view never keeps the previous
        // item's state.
        if (adapter.X(position)) {
            holder.binding.tvDay.setSelected(true);
        } else {
            holder.binding.tvDay.setSelected(false);
        }
    }


    @Override
    public DateViewHolder q(View view, id.b_2 adapter) {
        return new DateViewHolder(view, adapter);
    }

    class DateViewHolder extends nd.b_2 {
        private ItemDateBinding binding;

        public DateViewHolder(View view,  id.b_2 adapter) {
            super(view, adapter);
            binding = (ItemDateBinding) androidx.databinding.f_2.a(view);
        }

        @Override
        public void b0() {
            super.b0();
            // Keeps tvDay's selected state in step with the rule used in s.
            binding.tvDay.setSelected(w.X(W()));
        }
    }

    public Integer getDay() {
        return day;
    }

    public Long getTimeMillis() {
        return timeMillis;
    }

    /**
     * Returns the one-based month, not the value given to the constructor.
     */
    public Integer getMonth() {
        return month;
    }
}
