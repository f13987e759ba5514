package com.norbemex.haiyan.edu.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A view pager for the image browser: while browsing zoomable photos, a multi-touch gesture that
 * the pager can't follow is left to the photo instead of ending in an exception.
 */
public class NorbemexViewPager extends ViewPager {

	private boolean isBrowser = false;

	public NorbemexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBrowser(boolean isBrowser) {
		this.isBrowser = isBrowser;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			if (!isBrowser) {
				throw e;
			}
			return false;
		}
	}
}
