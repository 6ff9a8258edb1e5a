/*
 * Row in a temperature guide that lists a named level with its Celsius and Fahrenheit ranges,
 * passed in as ready-made strings in TemperatureInfo. The name label takes its background from the
 * resource id in the info, and a missing range is shown as N/A. equals is identity.
 */
package app.ui.list;

import android.text.TextUtils;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ItemTemperatureIntroduceBinding;

import java.util.List;

import androidx.databinding.DataBindingUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

public class TemperatureItem extends AbstractFlexibleItem<TemperatureItem.TemperatureViewHolder> {
    private TemperatureInfo info;

    public TemperatureItem(TemperatureInfo info) {
        this.info = info;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_temperature_introduce;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, TemperatureViewHolder holder, int position, List<Object> payloads) {
        holder.binding.tvName.setText(info.getName());
        holder.binding.tvName.setBackgroundResource(info.getBackgroundRes());
        // TextUtils.isEmpty is true for both null and "", so either one shows N/A.
        if (TextUtils.isEmpty(info.getRangeC())) {
            holder.binding.tvRangeC.setText("N/A");
        } else {
            holder.binding.tvRangeC.setText(info.getRangeC());
        }
        // Checked separately from the Celsius range, so one scale can show N/A while the other
        // shows a value.
        if (TextUtils.isEmpty(info.getRangeF())) {
            holder.binding.tvRangeF.setText("N/A");
        } else {
            holder.binding.tvRangeF.setText(info.getRangeF());
        }
    }

    @Override
    public TemperatureViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new TemperatureViewHolder(view, adapter);
    }

    class TemperatureViewHolder extends FlexibleViewHolder {
        private ItemTemperatureIntroduceBinding binding;

        public TemperatureViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // There is no cast here: the generic DataBindingUtil.bind infers the binding type from
            // the field it is assigned to.
            binding = DataBindingUtil.bind(view);
        }
    }

    /**
     * Ranges are kept as display text; nothing converts between the two scales.
     */
    public static class TemperatureInfo {
        private String name;
        /**
         * Resource id passed unchanged to setBackgroundResource on the name label.
         */
        private int backgroundRes;
        private String rangeC;
        private String rangeF;

        public TemperatureInfo(String name, int backgroundRes, String rangeC, String rangeF) {
            this.name = name;
            this.backgroundRes = backgroundRes;
            this.rangeC = rangeC;
            this.rangeF = rangeF;
        }

        public String getName() {
            return name;
        }

        public int getBackgroundRes() {
            return backgroundRes;
        }

        public String getRangeC() {
            return rangeC;
        }

        public String getRangeF() {
            return rangeF;
        }

    }
}
