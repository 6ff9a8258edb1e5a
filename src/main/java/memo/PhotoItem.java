/*
 * A list cell that shows one image by its Uri, with an optional delete button. Items compare and
 * hash by Uri alone, so two items with the same Uri are equal even if their deletable flags
 * differ. The delete button's visibility and listener are set once, when the holder is created,
 * from the item that created it, not on each bind. A delete tap is reported through the adapter's
 * item click listener with the delete view and the holder position.
 */
package memo;

import android.net.Uri;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMemoPhotoItemBinding;
import com.brirotro.zalnolia.widget.RequestManagerFactory;

import androidx.databinding.DataBindingUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class PhotoItem extends AbstractFlexibleItem<PhotoItem.PhotoViewHolder> {

    private Uri uri;

    /**
     * The one-argument constructor leaves this as true.
     */
    private Boolean deletable = true;

    public PhotoItem(Uri uri) {
        this.uri = uri;
    }

    public PhotoItem(Uri uri, Boolean deletable) {
        this.uri = uri;
        this.deletable = deletable;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.content_memo_photo_item;
    }

    @Override
    public boolean equals(Object o) {
        // Any PhotoItem is compared by its Uri only, and anything else falls back to identity.
        if (o != null && o instanceof PhotoItem) {
            return ((PhotoItem) o).uri.equals(uri);
        }
        return this == o;
    }

    @Override
    public int hashCode() {
        // A null Uri hashes to 0, and equal Uris give equal hashes, which matches equals.
        return uri != null ? uri.hashCode() : 0;
    }

    @Override
    public PhotoViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new PhotoViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, PhotoViewHolder holder, int position, List payloads) {
        holder.itemView.getContext();

        // The Uri is reloaded into the ImageView on every bind.
        RequestManagerFactory.withView(holder.itemView).load(uri).into(holder.binding.ivPhone);
    }

    public Uri getUri() {
        return uri;
    }

    class PhotoViewHolder extends FlexibleViewHolder {

        private ContentMemoPhotoItemBinding binding;

        public PhotoViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            binding = (ContentMemoPhotoItemBinding) DataBindingUtil.bind(view);

            // Read from the enclosing item at construction, so a holder later reused for another
            // item keeps this first setting.
            if (deletable) {
                binding.ivDelete.setVisibility(View.VISIBLE);
                binding.ivDelete.setOnClickListener((v) -> onDeleteClick(adapter, v));
            } else {
                binding.ivDelete.setVisibility(View.GONE);
            }
        }

        private void onDeleteClick(FlexibleAdapter adapter, View view) {
            // The click is sent with the delete view itself, so the listener can tell a delete
            // from other clicks.
            adapter.mItemClickListener.onItemClick(view, getFlexibleAdapterPosition());
        }
    }
}
