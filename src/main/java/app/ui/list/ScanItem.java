/*
 * List row for a Device, showing only its device id as text. The Device is kept in the item so
 * callers can read it back through getDevice. equals is identity, so adding the same device twice
 * gives two rows.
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
import com.brirotro.zalnolia.databinding.ItemScanBinding;
import com.brirotro.zalnolia.model.Device;

import java.util.List;

public class ScanItem extends AbstractFlexibleItem<ScanItem.ScanViewHolder> {
    private Device device;

    public ScanItem(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_scan;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ScanViewHolder holder, int position, List<Object> payloads) {
        Context context = holder.itemView.getContext();
        // device must be non-null here. The id text is replaced on each bind, so a recycled holder
        // does not keep the previous row's id.
        holder.binding.tv.setText(device.getDeviceId());
    }

    @Override
    public ScanViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ScanViewHolder(view, adapter);
    }

    class ScanViewHolder extends FlexibleViewHolder {
        private ItemScanBinding binding;

        public ScanViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            binding = (ItemScanBinding) DataBindingUtil.bind(view);
        }
    }
}
