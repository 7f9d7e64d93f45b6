/*
 * Horizontal tab bar of equal-width text items, each able to show a number badge, with a triangle
 * indicator and divider lines drawn over the children. setBarItem builds the items and sets mSize,
 * which every other method uses; until it runs, scrolling and drawing do nothing. scroll turns an
 * outside scroll offset into the indicator position, and a click reports the item's index to the
 * listener.
 */
package com.k1.store.page.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k1.store.R;

import k1.frame.utils.Density;

/**
 * HomeTabbar 首页tabbar
 */
public class HomeTabbar extends LinearLayout implements View.OnClickListener{   
	private final int COLOR_MAIN = getResources().getColor(R.color.color_k1);
	/**
	 * Equal to COLOR_MAIN, so the first title and the others get the same color.
	 */
	private final int COLOR_NORMAL = COLOR_MAIN;
	private Paint mPaint;
	private Density mDensity; 
	private String[] mItems;
	private int mSize = 0;
	private int mCurrentX;
	private int mCurrentPage;
	private OnItemClickListener mCallback;
	private int mParentWidth;
	
	
	public HomeTabbar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		mDensity = Density.getInstence(context);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(COLOR_MAIN);  
		mPaint.setTextSize(mDensity.dip2px(15)); 
	}

	public interface OnItemClickListener{
		void itemClick(int index);
	}
	public void setItemClickListener(OnItemClickListener listener){
		mCallback = listener;
	}
	public void setBarItem(String[] items){
		removeAllViews();
		mItems = items; 
		mSize = mItems.length;
		//绘制条目
		for(int i=0;i<mSize;i++){
			String item = mItems[i];
			FrameLayout fl = new FrameLayout(getContext());
			fl.setOnClickListener(this);
			fl.setId(i);
			//标题
			TextView tv = new TextView(getContext());
			tv.setTag("text");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(COLOR_NORMAL);
			if(i==0)tv.setTextColor(COLOR_MAIN);
			tv.setText(item);
			
			fl.addView(tv,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			//数量
			tv = new TextView(getContext());
			tv.setTag("number");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setVisibility(View.GONE);
			//小圆点
			FrameLayout.LayoutParams parm = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER);
			// With centered gravity, the negative right margin shifts the badge 50dip right and
			// the negative top margin shifts it 10dip up from the center.
			parm.rightMargin = mDensity.dip2px(-50);
			parm.topMargin = mDensity.dip2px(-10);
			fl.addView(tv,parm); 
			// Weight 1 gives every item an equal share of the width.
			addView(fl,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));
		}
	}
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if(mCallback!=null){
			mCallback.itemClick(id);
		}
	}
	
	public void setCurrentView(int index){
	}
	
	public void setTabNumber(int index,int num){
		for(int i=0;i<mSize;i++){
			if(getChildAt(i) instanceof FrameLayout){
				FrameLayout fl = (FrameLayout) getChildAt(i);
				TextView tab = (TextView) fl.findViewWithTag("number");
				// Only the item at index changes; a num of 0 or less hides its badge.
				if(i == index){
					if(num>0){
						tab.setText(num+"");
						tab.setVisibility(View.VISIBLE);
					}else{
						tab.setVisibility(View.GONE);
					}
				}
			}
		}
		
	}
	
	public void scroll(int currentScrollX){ 
		if(mSize>0){
			// The parent width is read on the first call and cached while it is nonzero.
			if(mParentWidth==0){
				View parent = (View) getParent(); 
				mParentWidth = parent.getWidth();
			}
			//按自身宽度换算的滚动位置
			int scaledX = getWidth()*currentScrollX/mParentWidth;
			mCurrentX = scaledX/mSize;
			int screenWidth = getWidth();
			int index = (scaledX+screenWidth/2)/screenWidth;
			
			// setCurrentView is called only when the rounded index changes.
			if(index!=mCurrentPage){
				mCurrentPage = index;
				setCurrentView(mCurrentPage);
			} 
			invalidate();
		}
		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {   
		super.dispatchDraw(canvas);
		// Drawn after the children so the indicator and dividers sit on top of them.
		drawCurrent(canvas);
	}
	private void drawCurrent(Canvas canvas){
		if(mSize!=0){
			//三角形
			int w = getWidth();
			int h = getHeight();
			int itemWidth = w/mSize;
			// x is the indicator's center: the offset plus half an item width. d, a fifth of the
			// height, is both the triangle's height and half its base; h 50 gives a triangle 20
			// wide and 10 tall on the bottom edge.
			int x = mCurrentX+itemWidth/2;
			int d = h/5;
			Path path = new Path();
			path.moveTo(x-d, h);
			path.lineTo(x, h-d);
			path.lineTo(x+d, h);
			path.close();
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, mPaint); 
			//隔断线
			for(int i=0;i<mSize;i++){
				// Dividers sit at every item boundary except the left edge; 4 items at width 400
				// give lines at 100, 200 and 300.
				if(i>0){
					x = itemWidth*i;
					canvas.drawLine(x, 0, x, h,mPaint);
				} 
			}
		} 
	} 
}
