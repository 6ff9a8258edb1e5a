package app.ui.list;

import android.content.Context;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ItemScanBinding;
import com.brirotro.zalnolia.model.Device;

import java.util.List;

/**
 * List row for one scanned device, showing only its id.
 */
public class ScanItem extends ld.a_2<ScanItem.ScanViewHolder> {
    private Device device;

    public ScanItem(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public int d() {
        return R.layout.item_scan;
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality: two items for the same device stay separate rows.
        return this == o;
    }

    @Override
    public void s(id.b_2 adapter, ScanViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        holder.binding.tv.setText(device.getDeviceId());
    }

    @Override
    public ScanViewHolder q(View view, id.b_2 adapter) {
        return new ScanViewHolder(view, adapter);
    }

    class ScanViewHolder extends nd.b_2 {
        private ItemScanBinding binding;

        public ScanViewHolder(View view, id.b_2 adapter) {
            super(view, adapter);
            binding = (ItemScanBinding) androidx.databinding.f_2.a(view);
        }
    }
}
