/*
 * Three-page ViewPager adapter for a remote guide. Each page pairs an image, a title and an
 * optional body text, taken by position from three parallel arrays and inflated from
 * remote_guide_item.
 */
package app.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.brirotro.zalnolia.R;

public class RemoteGuidePagerAdapter extends PagerAdapter {

    /** 引导图. */
    public static final int[] remoteGuideImages = {
        R.mipmap.ic_remote_1,
        R.mipmap.ic_remote_2,
        R.mipmap.ic_remote_3,
    };

    /** 标题. */
    private static final int[] remoteGuideTitles = {
        R.string.remote_guide_1,
        R.string.remote_guide_2,
        R.string.remote_guide_3,
    };

    private Context context;
    /**
     * Body text per page, built in the constructor because it needs the Context. Entries 0 and 1
     * are null, so only page 2 has a body.
     */
    private String[] contents;

    public RemoteGuidePagerAdapter(Context context) {
        this.context = context;
        // This must keep the same length as remoteGuideTitles, since instantiateItem indexes it
        // with the same position.
        contents = new String[]{null, null, context.getString(R.string.remote_guide_3_info)};
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The count comes from the titles array. The images and contents arrays are read at the
        // same position, so each must have at least this many entries.
        return remoteGuideTitles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View view = View.inflate(context, R.layout.remote_guide_item, null);
        ImageView iv = view.findViewById(R.id.iv);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvContent = view.findViewById(R.id.tvContent);

        iv.setImageResource(remoteGuideImages[position]);
        tvTitle.setText(remoteGuideTitles[position]);
        // On pages 0 and 1 the content is null, which the TextView shows as empty text.
        tvContent.setText(contents[position]);

        // The inflated view is both added to the pager and returned as its key, matching
        // isViewFromObject's equality check.
        viewGroup.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
