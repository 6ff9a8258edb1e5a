/*
 * ViewPager adapter that shows one page for each drawable id in the given array. Each page is
 * inflated from item_guide, and its image gets the shared click listener.
 */
package app.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.brirotro.zalnolia.R;

public class GuideImagePagerAdapter extends PagerAdapter {

    private Context context;
    private int[] images;

    private View.OnClickListener clickListener;


    public GuideImagePagerAdapter(Context context, int[] images, View.OnClickListener clickListener) {
        this.context = context;
        this.images = images;
        this.clickListener = clickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count is the array length, so page n shows images[n].
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // A new view is inflated for every page, with nothing reused. The view itself is the page
        // key that isViewFromObject compares and destroyItem removes.
        View view = View.inflate(context, R.layout.item_guide, null);
        ImageView imageView = view.findViewById(R.id.iv);
        // The same listener is set on every page, so a click does not carry a page index.
        imageView.setOnClickListener(clickListener);
        imageView.setImageResource(images[position]);
        viewGroup.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
