package com.torladex.xndy.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager adapter over ready-made page views, one page per view, for the welcome screens.
 */
public class WelcomePageAdapter extends PagerAdapter {
	private ArrayList<View> mViews = new ArrayList<View>();

	public WelcomePageAdapter(ArrayList<View> views) {
		// A null list leaves the empty default in place, so getCount() returns 0.
		if (views != null) {
			mViews = views;
		}
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		// The view itself is the page key, which is why isViewFromObject compares by identity.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
