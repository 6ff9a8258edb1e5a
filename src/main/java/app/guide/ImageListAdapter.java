/*
 * List adapter that shows each resource id in the list as an image in an item_product row.
 * Recycled rows are reused through a ViewHolder kept in the view's tag.
 */
package app.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brirotro.zalnolia.R;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> images;

    public ImageListAdapter(Context context, List<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public Integer getItem(int position) {
        return images.get(position);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the image, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when no recycled view is offered. Its holder is stored in the
        // tag so later calls skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_product, parent, false);
            holder = new ViewHolder();
            holder.imageView =  convertView.findViewById(R.id.ivProduct);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image is set on every call because a recycled row still shows the image of its
        // previous position.
        holder.imageView.setImageResource(images.get(position));
        return convertView;
    }

    /**
     * Caches the row's image view so it is looked up once per inflated row.
     */
    static final class ViewHolder {
        ImageView imageView;
    }
}
