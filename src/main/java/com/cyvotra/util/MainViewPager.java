/*
 * ViewPager that keeps a typed ScrollingActivity.PageAdapter reference, so getAdapter returns it
 * without a cast.
 */
package com.cyvotra.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvotra.pddrucd.ScrollingActivity;

public class MainViewPager extends ViewPager {

	ScrollingActivity.PageAdapter adapter = null;
	
	public MainViewPager(Context context, AttributeSet attrs) {

		super(context, attrs);
	}
	
	@Override
	public ScrollingActivity.PageAdapter getAdapter() {

		return adapter;
	}
	

	/**
	 * The cast selects ViewPager's own overload rather than recursing; getAdapter returns null
	 * until this method is used.
	 */
	public void setAdapter(ScrollingActivity.PageAdapter adapter) {

		setAdapter( (PagerAdapter) adapter);
		this.adapter = adapter;
	}
}
