/*
 * Seven-step ViewPager adapter for the user guide. Each page is built from the image and title at
 * the same index, a numbered step label and at most one body text chosen by position. A new
 * guide_item view is inflated for each page, and that view is the key that destroyItem removes.
 */
package app.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.brirotro.zalnolia.R;

public class UserGuidePagerAdapter extends PagerAdapter {

    /** 引导图. */
    public static final int[] guideImages = {
            R.mipmap.ic_guide_step1,
            R.mipmap.ic_guide_step2,
            R.mipmap.ic_guide_step3,
            R.mipmap.ic_guide_step4,
            R.mipmap.ic_guide_step5,
            R.mipmap.ic_guide_step6,
            R.mipmap.ic_guide_step7,
    };

    /** 标题. */
    private static final int[] guideTitles = {
            R.string.user_guide_1,
            R.string.user_guide_2,
            R.string.user_guide_3,
            R.string.user_guide_4,
            R.string.user_guide_5,
            R.string.user_guide_6,
            R.string.user_guide_7,
    };

    private Context context;

    public UserGuidePagerAdapter(Context context) {
        this.context = context;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The count comes from guideTitles. guideImages is read at the same position, so both
        // arrays must stay the same length.
        return guideTitles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View view = View.inflate(context, R.layout.guide_item, null);
        ImageView iv = view.findViewById(R.id.iv);
        TextView tvStep = view.findViewById(R.id.tvStep);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvContent1 = view.findViewById(R.id.tvContent1);
        TextView tvContent2 = view.findViewById(R.id.tvContent2);

        iv.setImageResource(guideImages[position]);
        // Step numbers start at one. Position 0 fills the user_guide_step format with "1", and
        // position 6 fills it with "7".
        tvStep.setText(context.getString(R.string.user_guide_step, String.valueOf(position + 1)));
        tvTitle.setText(guideTitles[position]);
        // Both body views are cleared and hidden first, so only the branch below decides which
        // one, if any, appears.
        tvContent1.setText("");
        tvContent2.setText("");
        tvContent1.setVisibility(View.GONE);
        tvContent2.setVisibility(View.GONE);

        // Pages 0, 1 and 6 put their text in the second body view and page 2 in the first. Pages 3
        // to 5 match no branch and show no body text.
        if (position == 0) {
            tvContent2.setVisibility(View.VISIBLE);
            tvContent2.setText(R.string.user_guide_content_1);
        } else if (position == 1) {
            tvContent2.setVisibility(View.VISIBLE);
            tvContent2.setText(R.string.user_guide_content_2);
        } else if (position == 2) {
            // Page 2 uses the first body view, unlike the other pages with text.
            tvContent1.setVisibility(View.VISIBLE);
            tvContent1.setText(R.string.user_guide_content_3);
        } else if (position == 6) {
            tvContent2.setVisibility(View.VISIBLE);
            tvContent2.setText(R.string.user_guide_content_7);
        }

        // The view is added to the pager before it is returned as the page key.
        viewGroup.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
