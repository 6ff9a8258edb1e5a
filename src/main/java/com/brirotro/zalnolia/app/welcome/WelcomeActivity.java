/*
 * Shows a swipeable welcome guide of three full-size images and a final blank page. Dragging from
 * the third image to the blank page fades in the start button, title, tip and image and fades out
 * the skip text and indicator, starting from the transparent state loadData sets. onPageSelected
 * lets only skip work before the blank page and only start on it. Either click opens
 * SignInActivity and finishes this screen, and AppManager tracks the activity from onCreate to
 * onDestroy.
 */
package com.brirotro.zalnolia.app.welcome;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.login.SignInActivity;
import com.brirotro.zalnolia.databinding.ActivityWelcomeBinding;

import ui.base.DataBindingActivity;
import manager.AppManager;
import app.guide.ViewListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎引导页
 */

public class WelcomeActivity extends DataBindingActivity<ActivityWelcomeBinding> implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
	/**
	 * Its length, 3, is also the index of the blank page, which onPageSelected compares against.
	 */
	private final static int pageImageIds[] = {R.mipmap.pic_welcome1, R.mipmap.pic_welcome2, R.mipmap.pic_welcome3};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().removeActivity(this);
	}

	@Override
	public void initViews() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		List<View> childs = new ArrayList<>();

		for (int pageImageId : pageImageIds) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(lp);
			imageView.setImageResource(pageImageId);
			childs.add(imageView);
		}
		// empty last page, swiped to before starting
		childs.add(new View(this));
		
		// Four pages: indices 0-2 are images and index 3 is the blank page.
		ViewListPagerAdapter viewPagerAdapter = new ViewListPagerAdapter(childs);
		binding.viewPager.setAdapter(viewPagerAdapter);
		binding.viewPager.setCurrentItem(0);
		binding.circlePageIndicator.setViewPager(binding.viewPager);
		binding.circlePageIndicator.setCurrentItem(0);

	}

	@Override
	public void handleExtras(Bundle savedInstanceState) {
		
	}

	@Override
	public void initData() {
		binding.viewPager.addOnPageChangeListener(this);
		binding.tvSkip.setOnClickListener(this);
		binding.btnStart.setOnClickListener(this);
		
	}
	
	@Override
	public void loadData() {
		// Runs after initData has set the listeners (which make a view clickable). Starting state:
		// the image, start button, title and tip are invisible, and only skip responds to clicks.
		// Color.alpha(0) is 0, which is fully transparent black.
		binding.imageView.setAlpha(0f);
		binding.btnStart.setClickable(false);
		binding.tvSkip.setClickable(true);

		binding.btnStart.getBackground().setAlpha(0);
		binding.btnStart.setTextColor(Color.alpha(0));
		binding.tvTitle.setTextColor(Color.alpha(0));
		binding.tvTip.setTextColor(Color.alpha(0));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_welcome;
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		// Alphas come from the drag fraction: at positionOffset 0.25, start is (int) 63.75 = 63
		// and end is (int) 191.25 = 191, so the views fading in get close to 255 as the offset
		// nears 1.
		int startColorThreshold = (int) (255 * positionOffset);
		int endColorThreshold = (int) (255 * (1f - positionOffset));

		// position is the left page of the drag, so 2 covers only the move between the last image
		// and the blank page; other drags leave these colors alone.
		if(position == 2){
			binding.tvSkip.setTextColor(Color.argb(endColorThreshold, 186, 186, 186));
			binding.btnStart.getBackground().setAlpha(startColorThreshold);
			binding.btnStart.setTextColor(Color.argb(startColorThreshold, 90, 182, 198));
			binding.tvTitle.setTextColor(Color.argb(startColorThreshold, 90, 182, 198));
			binding.tvTip.setTextColor(Color.argb(startColorThreshold, 90, 90, 104));
			binding.imageView.setAlpha(positionOffset);

			binding.circlePageIndicator.setFillColor(Color.argb(endColorThreshold, 90, 182, 198));
			binding.circlePageIndicator.setPageColor(Color.argb(endColorThreshold, 216, 216, 216));
		}
	}
	@Override
	public void onPageSelected(int position) {
		// With 3 images, on page 3 skip stops taking clicks and start accepts them; on any other
		// page it is the reverse.
		binding.tvSkip.setClickable((position != pageImageIds.length));
		binding.btnStart.setClickable( (position == pageImageIds.length));
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}


	@Override
	public void onClick(View v) {
		// Both buttons take the same path; finish removes the guide, so going back from sign-in
		// does not return here.
		switch (v.getId()) {
			 case R.id.btnStart:
			 case R.id.tvSkip:
				 startActivity(new Intent(this, SignInActivity.class));

				 finish();
				break;
		}
		
	}

	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing, so the guide stays
		// where it was.
		moveTaskToBack(false);
	}

}
