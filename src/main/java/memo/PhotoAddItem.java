package memo;

import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMemoPhotoAddItemBinding;
import com.brirotro.zalnolia.widget.ImageLoader;

import java.util.List;

/**
 * Fixed "add photo" tile with no data of its own.
 */
public class PhotoAddItem extends ld.a_2<PhotoAddItem.PhotoAddViewHolder> {

    @Override
    public int d() {
        return R.layout.content_memo_photo_add_item;
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality keeps each add tile distinct from every other item.
        return this == o;
    }

    @Override
    public PhotoAddViewHolder q(View view, id.b_2 adapter) {
        return new PhotoAddViewHolder(view, adapter);
    }

    @Override
    public void s(id.b_2 adapter, PhotoAddViewHolder holder, int position, List payloads) {
        holder.a.getContext();

        // Always the same resource, whatever the position.
        ImageLoader.withView(holder.a)
                .E(R.mipmap.ic_creat_photo_add)
                .m(holder.binding.ivPhone);

    }

    class PhotoAddViewHolder extends nd.b_2 {

        private ContentMemoPhotoAddItemBinding binding;

        public PhotoAddViewHolder(View view, id.b_2 adapter) {
            super(view, adapter);
            binding = (ContentMemoPhotoAddItemBinding) androidx.databinding.f_2.a(view);
        }
    }
}
