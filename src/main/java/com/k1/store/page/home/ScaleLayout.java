/*
 * Stacks children vertically at heights kept in map and animates height changes. Children must be
 * added through addView(View,int), which records each height and adds it to the total; onLayout,
 * relayout and setNewHeight read map for every child. setNewHeight grows the given view and, if
 * another view was grown before, shrinks that one at the same time; an AnimationHandler computes
 * the current heights on each message and relayout places the children and stores them. When the
 * animation ends, the total height and width are fixed and onMeasure uses them from then on.
 */
package com.k1.store.page.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScaleLayout extends LinearLayout {
	
	public static final int KEY_HEIGHT	= 1001;
	/**
	 * height is the sum of recorded child heights; width stays 0 until the first animation ends.
	 */
	private int height,width;	
	private Map<View,Integer> map;
	private View enlarge;
	private View narrow;
	/**
	 * Animation length in milliseconds.
	 */
	private float animationTime = 500f;
	/**
	 * Start time of the current animation, read by the handler on each message.
	 */
	private long currentTime;
	public ScaleLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		map = new LinkedHashMap<View,Integer>();
	}
	
	public void addView(View view,int height) {
		map.put(view, height);
		addView(view,LayoutParams.MATCH_PARENT,height);
		this.height += height;
	}
	
	public void setAnimationTime(int animationTime) {
		this.animationTime = animationTime;
	}
	
	/**
	 * Example: A was grown to 400 and B is recorded and shown at 100; setNewHeight(B, 400)
	 * animates B 100 to 400 while A goes from 400 to B's current on-screen height, 100.
	 */
	public void setNewHeight(View view,int newHeight) {
		narrow = enlarge;
		enlarge = view;
		int h = map.get(view);
		currentTime = System.currentTimeMillis();
		if(narrow != null) {
			new AnimationHandler().payAnimdtion(
					view,h,newHeight,
					narrow,map.get(narrow),view.getHeight(),animationTime
			);
		}else {
			new AnimationHandler().payAnimdtion(view,h,newHeight,animationTime);
		}
	}
	
	/**
	 * Each child's height comes from map, so a child missing from map would fail the unboxing
	 * here.
	 */
	protected void onLayout (boolean changed, int l, int t, int r, int b) {
		// Children are placed in this layout's own coordinates, from 0 and r - l wide.
		int top			= 0;
		
		for(int i=0;i<getChildCount();i++) {
			View v	= getChildAt(i);
			int childHeight = map.get(v);
			int bottom		= top + childHeight;
			v.layout(0, top, r - l, top + childHeight);
			top	= bottom;
		}
	}
	
	/**
	 * Before the first animation ends, the normal LinearLayout measure is used; afterwards width
	 * is fixed and height is the larger of the parent height and the sum, e.g. parent 800 and sum
	 * 1100 give 1100.
	 */
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		if(width == 0)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else {
			int parentHeight = ((View)getParent()).getHeight();
			int measuredHeight = parentHeight > height ? parentHeight : height;
			setMeasuredDimension(width, measuredHeight);
		}
	}
	
	/**
	 * Lays out every child top to bottom, giving the two animated views their current heights and
	 * storing them in map, and all others their recorded heights.
	 */
	private void relayout(View firstView,int firstHeight,View secondView,int secondHeight,boolean isFinish) {
		int left			= 0;
		int right			= getWidth();
		int top				= 0;
		
		for(int i=0;i<getChildCount();i++) {
			View v	= getChildAt(i);
			
			if(v == firstView) {
				v.layout(left, top, right, top + firstHeight);
				top	+= firstHeight;
				map.put(firstView, firstHeight);
				v.requestLayout();
				continue;
			}
			if(v == secondView) {
				v.layout(left, top, right, top + secondHeight);
				top += secondHeight;
				map.put(secondView, secondHeight);
				v.requestLayout();
				continue;
			}
			int h = map.get(v);
			v.layout(left, top, right, top + h);
			top	+= h;
		}
		// On the last frame the new total height and width are saved and a layout pass is
		// requested so onMeasure picks them up.
		if(isFinish) {
			this.height = top;
			width = getWidth();
			requestLayout();
		}
	}
	
	class AnimationHandler extends Handler {
		View firstView;
		int firstStart;
		int firstEnd;
		View secondView;
		int secondStart;
		int secondEnd;
		float time;
		int firstCurrent;
		int secondCurrent;
		
		public void payAnimdtion(View view, int start, int end,float time) {
			firstView = view;
			firstStart = start;
			firstEnd = end;
			this.time = time;
			sendEmptyMessage(1);
		}
		public void payAnimdtion(View firstView, int firstStart, int firstEnd, View secondView,
				int secondStart, int secondEnd,float time) {
			this.firstView = firstView;
			this.firstStart = firstStart;
			this.firstEnd = firstEnd;
			this.secondView = secondView;
			this.secondStart = secondStart;
			this.secondEnd = secondEnd;
			this.time = time;
			sendEmptyMessage(1);
		}
		public void handleMessage(Message msg) {
			// t is the elapsed fraction, e.g. 250 ms of 500 gives 0.5, so a view going from 100 to
			// 400 is set to 250.
			float t = (System.currentTimeMillis() - currentTime)/time;
			if(t < 1) {
				// The next message is queued before this frame's layout, so frames keep coming
				// until t reaches 1.
				sendEmptyMessage(1);
				firstCurrent = (int) (firstStart + (firstEnd - firstStart) * t);
				secondCurrent = (int) (secondStart + (secondEnd - secondStart) * t);
			}else {
				t = 1;
				firstCurrent = firstEnd;
				secondCurrent = secondEnd;
			}
			// With no second view, secondView is null and only the first view changes.
			relayout(firstView, firstCurrent, secondView, secondCurrent,t >= 1);
		}
	}
}
