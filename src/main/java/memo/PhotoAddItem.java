/*
 * A list cell that shows a fixed "add photo" image and carries no data of its own. Its equals is
 * identity, so each instance is its own row. The holder only binds the layout, and no click
 * listener is attached here.
 */
package memo;

import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMemoPhotoAddItemBinding;
import com.brirotro.zalnolia.widget.RequestManagerFactory;

import androidx.databinding.DataBindingUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class PhotoAddItem extends AbstractFlexibleItem<PhotoAddItem.PhotoAddViewHolder> {

    @Override
    public int getLayoutRes() {
        return R.layout.content_memo_photo_add_item;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public PhotoAddViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new PhotoAddViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, PhotoAddViewHolder holder, int position, List payloads) {
        holder.itemView.getContext();

        // The same resource image is loaded into the ImageView on every bind.
        RequestManagerFactory.withView(holder.itemView)
                .loadResource(R.mipmap.ic_creat_photo_add)
                .into(holder.binding.ivPhone);

    }

    class PhotoAddViewHolder extends FlexibleViewHolder {

        private ContentMemoPhotoAddItemBinding binding;

        public PhotoAddViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            binding = (ContentMemoPhotoAddItemBinding) DataBindingUtil.bind(view);
        }
    }
}
