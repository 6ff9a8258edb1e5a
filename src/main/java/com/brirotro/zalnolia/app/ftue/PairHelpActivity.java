/*
 * Shows a three-page help guide with a row of dot indicators and a button that closes it with a
 * result code. setupPages builds the dots, inflates one page view for each entry of the parallel
 * image, title and detail arrays, and hands those prebuilt views to HelpPagerAdapter. The a(int
 * position) method repaints the dots for the given page. The back key is consumed, so the button
 * is the only exit.
 */
package com.brirotro.zalnolia.app.ftue;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ab;
import android.support.v7.app.e;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.util.TemperatureConverter;

public class PairHelpActivity extends e implements View.OnClickListener, ViewPager.f {
    private int[] pageImages, pageTitles, pageDetails;

    private View[] pageViews;
    private ViewPager viewPager;

    private ImageView[] dotViews;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_help);
        TemperatureConverter.initActivity(this);

        findViewById(R.id.repair_btn).setOnClickListener(this);
        setupPages();
    }

    private void setupPages()
    {
        final ViewGroup lineLayout = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // The three arrays are parallel: index i of each describes page i. Their length, taken
        // from pageImages, sets both the dot count and the page count, so the other two arrays
        // must be at least as long.
        pageImages = new int[] { R.drawable.pair_help1, R.drawable.pair_help2, R.drawable.pair_help3 };
        pageTitles = new int[] { R.string.pair_help_tilte1, R.string.pair_help_tilte2, R.string.pair_help_tilte3 };
        pageDetails = new int[] { R.string.pair_help1, R.string.pair_help2, R.string.pair_help3 };

        dotViews = new ImageView[pageImages.length];

        for (int i = 0; i < dotViews.length; ++i)
        {
            final ImageView viewDot = new ImageView(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(10, 10);
            viewDot.setLayoutParams(lp);

            dotViews[i] = viewDot;
            // Dot 0 starts highlighted to match the pager's starting page, which is set at the end
            // of this method.
            if (i == 0)
            {
                dotViews[i].setImageResource(R.drawable.dot_p);
            }
            else
            {
                dotViews[i].setImageResource(R.drawable.dot_n);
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
            // Each page view is inflated once here and kept in pageViews; the adapter adds and
            // removes these same instances instead of creating new ones.
            View pageItem = View.inflate(this, R.layout.pair_help_item, null);
            pageViews[i] = pageItem;

            ImageView helpItemIv = (ImageView) pageItem.findViewById(R.id.help_item_iv);
            TextView helpItemTitleTv = (TextView) pageItem.findViewById(R.id.help_item_title_tv);
            TextView helpItemDetailTv = (TextView) pageItem.findViewById(R.id.help_item_detail_tv);

            helpItemIv.setImageResource(pageImages[i]);
            helpItemTitleTv.setText(pageTitles[i]);
            helpItemDetailTv.setText(pageDetails[i]);
        }

        HelpPagerAdapter adapter = new HelpPagerAdapter();

        viewPager.setAdapter(adapter);
        viewPager.a(this);
        viewPager.setCurrentItem(0);
    }

    class HelpPagerAdapter extends ab {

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
            // The stored page view is inserted into the pager and returned as the page's key,
            // which is why the identity check above matches a page to its own view.
            pViewPager.addView(pageViews[position], 0);

            return pageViews[position];
        }

        @Override
        public void a(ViewGroup container, int position, Object object)
        {
            ViewPager pViewPager = ((ViewPager) container);
            // Removing the view detaches it from the pager while pageViews still holds it, so the
            // add method can put the same instance back for that position.
            pViewPager.removeView(pageViews[position]);
        }

    }

    @Override
    public void a(int position)
    {
        updateDots(position);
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
        // Every dot is rewritten on each call, so exactly one dot shows dot_p when position is in
        // range. For example, position 1 gives dot_n, dot_p, dot_n, and a position out of range
        // leaves all dots as dot_n.
        for (int i = 0; i < dotViews.length; ++i)
        {
            if (i == position)
            {
                dotViews[i].setImageResource(R.drawable.dot_p);
            }
            else
            {
                dotViews[i].setImageResource(R.drawable.dot_n);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.repair_btn:
            // setResult stores this code for an activity that started this one for a result, and
            // finish delivers it.
            setResult(291);

            this.finish();

            break;

        default:
            break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
