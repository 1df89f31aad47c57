/*
 * A ViewPager whose touch interception treats an IllegalArgumentException or
 * ArrayIndexOutOfBoundsException from the base class as no interception, and which ignores all
 * touches while locked is true.
 */
package com.prisario.editor.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	private boolean locked = false;
	
	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (locked)
			return false;
		
		// 忽略ViewPager触摸处理中偶发的异常
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		} catch (ArrayIndexOutOfBoundsException e) {}
		// Reached only after a caught exception; false leaves the event to the child views.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (locked)
			return false;
		return super.onTouchEvent(ev);
	}
	
}
