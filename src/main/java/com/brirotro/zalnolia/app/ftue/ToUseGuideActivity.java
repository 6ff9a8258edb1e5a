/*
 * Shows a four-page usage guide with dot indicators, a toolbar whose home item closes the screen,
 * and a continue button that steps through the pages. setupPages inflates one view for each image
 * and title pair and hands them to GuidePagerAdapter. The a(int position) method repaints the dots
 * and stores the page in currentPage, which onClick then advances. Continue on the last page, or
 * the toolbar home item, finishes the activity.
 */
package com.brirotro.zalnolia.app.ftue;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ab;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotro.zalnolia.R;

public class ToUseGuideActivity extends e implements View.OnClickListener, ViewPager.f {

    private int[] pageImages, pageTitles;

    private View[] pageViews;
    private ViewPager viewPager;

    private ImageView[] dotViews;
    /**
     * Index of the shown page. It is written both by a(int position) and by onClick, and read by
     * onClick to pick the next page; it starts at 0 to match setCurrentItem(0).
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_use_guide);
        a((Toolbar) findViewById(R.id.toolbar));
        // Both calls below go through e(), so they are skipped when it returns null.
        if (e() != null)
        {
            e().b(false);
            e().a(true); // 不显示App图标,显示箭头
        }
        findViewById(R.id.continue_btn).setOnClickListener(this);
        setupPages();
    }

    private void setupPages()
    {
        final ViewGroup lineLayout = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Four images and four titles pair up by index, and both the dot count and the page count
        // come from pageImages.length. The wrap check in onClick assumes the last index is 3, so
        // adding or removing a page means changing that check too.
        pageImages = new int[] { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4 };
        pageTitles = new int[] { R.string.app_useGuide0, R.string.app_useGuide1, R.string.app_useGuide2,
                R.string.app_useGuide3 };

        dotViews = new ImageView[pageImages.length];

        for (int i = 0; i < dotViews.length; ++i)
        {
            final ImageView viewDot = new ImageView(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(10, 10);
            viewDot.setLayoutParams(lp);

            dotViews[i] = viewDot;
            if (i == 0)
            {
                dotViews[i].setImageResource(R.drawable.dot_black);
            }
            else
            {
                dotViews[i].setImageResource(R.drawable.dot_grey);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;

            lineLayout.addView(viewDot, layoutParams); // add
        }

        pageViews = new View[pageImages.length];

        for (int i = 0; i < pageViews.length; ++i)
        {
            View pageItem = View.inflate(this, R.layout.guide_item, null);
            pageViews[i] = pageItem;

            ImageView helpItemIv = (ImageView) pageItem.findViewById(R.id.help_item_iv);
            TextView helpItemDetailTv = (TextView) pageItem.findViewById(R.id.help_item_detail_tv);

            helpItemIv.setImageResource(pageImages[i]);
            helpItemDetailTv.setText(pageTitles[i]);
        }

        GuidePagerAdapter adapter = new GuidePagerAdapter();

        viewPager.setAdapter(adapter);
        viewPager.a(this);
        viewPager.setCurrentItem(0);
    }

    class GuidePagerAdapter extends ab {

        @Override
        public int a()
        {
            return pageViews.length;
        }

        @Override
        public boolean a(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object a(ViewGroup container, int position)
        {
            ViewPager pViewPager = ((ViewPager) container);
            // The stored view is inserted and returned as the page key, so the identity check
            // above matches it. The removal below detaches the same instance, which pageViews
            // keeps for reuse.
            pViewPager.addView(pageViews[position], 0);

            return pageViews[position];
        }

        @Override
        public void a(ViewGroup container, int position, Object object)
        {
            ViewPager pViewPager = ((ViewPager) container);
            pViewPager.removeView(pageViews[position]);
        }

    }

    @Override
    public void a(int position)
    {
        updateDots(position);
        // Saving the position here lets the continue button advance from a page reached by
        // swiping.
        currentPage = position;
    }

    @Override
    public void a(int position, float offset, int offsetPixels)
    {
    }

    @Override
    public void a_(int state)
    {
    }

    private void updateDots(int position)
    {
        for (int i = 0; i < dotViews.length; ++i)
        {
            if (i == position)
            {
                dotViews[i].setImageResource(R.drawable.dot_black);
            }
            else
            {
                dotViews[i].setImageResource(R.drawable.dot_grey);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.continue_btn:
            // past the last page, wrap to 0 and close the guide
            currentPage++;
            // On page 1, continue makes currentPage 2 and the pager moves to page 2. On page 3 it
            // becomes 4, which exceeds 3, so it resets to 0 and the activity finishes instead of
            // moving.
            if (currentPage > 3)
            {
                currentPage = 0;
            }
            if (currentPage == 0)
            {
                this.finish();
            }
            else
            {
                viewPager.setCurrentItem(currentPage);
            }

            break;

        default:
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            // The home item closes the guide, and the event is still passed to the superclass
            // afterwards.
            this.finish();

            break;

        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

}
