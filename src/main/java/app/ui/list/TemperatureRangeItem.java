/*
 * Row for a named temperature band, showing its range in both Celsius and Fahrenheit and an icon
 * chosen by the current profile's display setting. The numeric bounds in TemperatureRangeInfo are
 * formatted with TemperatureUtils.DECIMAL_FORMAT and inserted into the temperature_range_c and
 * temperature_range_f strings. A band whose Celsius bounds are both zero shows N/A on both scales.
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
import com.brirotro.zalnolia.databinding.ItemNomalTemperatureIntroduceBinding;
import com.brirotro.zalnolia.model.Profile;

import java.util.List;

import app.session.AccountSession;
import util.temperature.TemperatureUtils;

public class TemperatureRangeItem extends AbstractFlexibleItem<TemperatureRangeItem.TemperatureRangeViewHolder> {

    private TemperatureRangeInfo info;

    public TemperatureRangeItem(TemperatureRangeInfo info) {
        this.info = info;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_nomal_temperature_introduce;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, TemperatureRangeViewHolder holder, int position, List<Object> payloads) {
        Context context = holder.itemView.getContext();
        holder.binding.tvName.setText(info.getName());

        // Only the Celsius pair is tested. For example, min 0 and max 0 give N/A on both lines
        // even if the Fahrenheit bounds are non-zero, while min 0 and max 37.5 give a formatted
        // range.
        if (0f == info.getMinCelsius() && 0f == info.getMaxCelsius()) {
            holder.binding.tvRangeC.setText("N/A");
            holder.binding.tvRangeF.setText("N/A");
        } else {
            // Each bound goes through the shared DECIMAL_FORMAT first, then both are passed as
            // format arguments, min before max.
            holder.binding.tvRangeC.setText(context.getString(R.string.temperature_range_c, TemperatureUtils.DECIMAL_FORMAT.format(info.getMinCelsius()), TemperatureUtils.DECIMAL_FORMAT.format(info.getMaxCelsius())));
            holder.binding.tvRangeF.setText(context.getString(R.string.temperature_range_f, TemperatureUtils.DECIMAL_FORMAT.format(info.getMinFahrenheit()), TemperatureUtils.DECIMAL_FORMAT.format(info.getMaxFahrenheit())));
        }

        // Show type 2 uses the icon resource as is, otherwise the one right after it.
        Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
        // If the session holds no profile, the else branch runs. For example, with base id R and
        // any other show type, R + 1 is set as the image.
        if (profile != null && profile.getTemperatureShowType() == Profile.TEMPERATURE_SHOW_DEGREES) {
            holder.binding.rangeIv.setImageResource(info.getIconRes());
        } else {
            holder.binding.rangeIv.setImageResource(info.getIconRes() + 1);
        }
    }

    @Override
    public TemperatureRangeViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new TemperatureRangeViewHolder(view, adapter);
    }

    class TemperatureRangeViewHolder extends FlexibleViewHolder {
        private ItemNomalTemperatureIntroduceBinding binding;

        public TemperatureRangeViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            binding = (ItemNomalTemperatureIntroduceBinding) DataBindingUtil.bind(view);
        }
    }

    /**
     * Holds both scales exactly as given; Fahrenheit is not derived from Celsius, so the caller
     * must fill the two pairs consistently.
     */
    public static class TemperatureRangeInfo {
        private String name;
        private float minCelsius;
        private float maxCelsius;
        private float minFahrenheit;
        private float maxFahrenheit;
        /**
         * Base icon id. The id one above it must also be a valid image resource, because the other
         * display type uses iconRes + 1.
         */
        private int iconRes;

        public TemperatureRangeInfo(String name, float minCelsius, float maxCelsius, float minFahrenheit, float maxFahrenheit, int iconRes) {
            this.name = name;
            this.minCelsius = minCelsius;
            this.maxCelsius = maxCelsius;
            this.minFahrenheit = minFahrenheit;
            this.maxFahrenheit = maxFahrenheit;
            this.iconRes = iconRes;
        }

        public float getMaxCelsius() {
            return maxCelsius;
        }

        public float getMaxFahrenheit() {
            return maxFahrenheit;
        }

        public String getName() {
            return name;
        }

        public int getIconRes() {
            return iconRes;
        }

        public float getMinCelsius() {
            return minCelsius;
        }

        public float getMinFahrenheit() {
            return minFahrenheit;
        }

    }
}
