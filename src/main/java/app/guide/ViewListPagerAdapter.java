/*
 * ViewPager adapter that pages through a list of ready-made views supplied by the caller. It adds
 * and removes those same view objects and never inflates new ones, so each view can be attached
 * only while its page is live.
 */
package app.guide;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removal is skipped when the list is null or the position is past its end.
        if (views != null && views.size() > position) {
            container.removeView(views.get(position));
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        if (views == null) {
            return super.instantiateItem(viewGroup, position);
        }

        // The modulo wraps the position into the list. For example, with 3 views, position 4 maps
        // to view 1.
        viewGroup.addView(views.get(position % views.size()));
        // The same view that was added is returned, so isViewFromObject's equality check matches
        // it.
        return views.get(position % views.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
