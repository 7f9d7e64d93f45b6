/*
 * A banner one twentieth of the screen tall that shows short lines of store text. These are a
 * sales title for type 3 activities, plus opening hours and minimum order, or else the store name.
 * The inner ActView draws each line centred. With two or more lines it slides them up over 500 ms,
 * rotates the shared list and waits 5 s before the next slide. pause and resume stop and restart
 * that cycle.
 */
package com.k1.store.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.k1.store.cache.StoreCache;
import com.k1.store.obj.SalesActivity;

import java.util.ArrayList;
import java.util.List;

import k1.frame.utils.Density;

public class ActivityView extends FrameLayout {
	
	public static final int ID = 0x0ABCDEF;
	
	private ActView mActView;
	private boolean mFource = true;
	private int mHeight;
	private SalesActivity mSales;
	private List<String> mTextList;
	
	public ActivityView(Context context) {
		this(context, null);
	}
	
	public ActivityView(Context context,SalesActivity sales) {
		super(context);
		setTag(ID);
		init(sales);
	}
	
	/**
	 * Rebuilds the text list from scratch on each call, so setSalesActivity replaces earlier text.
	 * Without a store or store info the view is hidden, including the sales title.
	 */
	private void init(SalesActivity sales){
		mHeight = Density.getInstence(getContext()).getScreenHeight() / 20;
		mTextList = new ArrayList<String>();
		mSales = sales;
		setVisibility(VISIBLE);
		if(mSales !=null){
			switch (mSales.getType()) {
			case SalesActivity.SALES_TYPE_3:
				mTextList.add(mSales.getTitle());
				break;
			}
		}
		if(StoreCache.getInstence().getStore() == null){
			setVisibility(GONE);
		}else{
			StoreCache.Store.Info info = StoreCache.getInstence().getStore().getInfo();
			if(info == null){
				setVisibility(GONE);
			}else{
				String talk = null;
				// Hours are stored as "begin,end", so "09:00,21:00" becomes "营业时间:09:00-21:00".
				if (!TextUtils.isEmpty(info.getBusinessTime()) ) {
					String[] times = info.getBusinessTime().split(",");
					if(times != null && times.length>1){
						String begin = times[0];
						String end = times[1];
						talk = "营业时间:"+begin+"-"+end;
					}
				} 
				if(!TextUtils.isEmpty(info.getConsumption())) {
					// On its own the amount is shown as stored. After the hours it is parsed and
					// truncated, so "20.5" appends ",起送价:20元".
					if (talk == null) {
						talk = "起送价:"+info.getConsumption();
					}else {
						float s = Float.valueOf(info.getConsumption());
						talk += ",起送价:" + (int)s + "元";
					}
				}
				if (talk == null) {
					talk = info.getName();
				} 
				if (talk == null) {
					setVisibility(GONE);
				}else {
					mTextList.add(talk);
					initView();
				}
			}
		}
	}
	
	public void setSalesActivity(SalesActivity sales) {
		init(sales);
		
	}

	private void initView(){
		removeAllViews();
		mActView = new ActView(getContext(),mTextList);
		mActView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		addView(mActView,LayoutParams.MATCH_PARENT,mHeight);
	}

	public void pause(){
		mFource = false;
	}
	
	public void resume(){
		mFource = true;
		if(mActView != null){
			mActView.reset();
		}
	}

	class ActView extends TextView{
		
		private float top = 0;
		private long time;
		private List<String> list;
		
		public ActView(Context context, List<String> list) {
			super(context);
			this.list = list;
		}
		
		public void reset(){
			top = 0;
			time = 0;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			if(time == 0){
				time = System.currentTimeMillis();
			}
			
			// f is the fraction of a 500 ms slide, so after 250 ms top is -height/2. When f
			// reaches 1 the line is parked one height up and time is reset to 0, which marks the
			// slide as finished.
			float f = (System.currentTimeMillis()-time) / 500.0f;
			
			if(f < 1.0f){
				top = - height * f;
			}else{
				top = - height;
				time = 0;
			}
			
			canvas.drawColor(0x3FFF7256);
			Paint paint = getPaint();
			
			int x = getWidth()/2;
			
			Paint.FontMetrics fm = paint.getFontMetrics();
			float h = fm.descent - fm.ascent;
			
			for(int i = 0;i<list.size();i++){
				float t = top + height * i;
				if(list.size() == 1){
					t = 0;
				}
				// Centres the text box in its slot. Ascent is negative, so subtracting it moves
				// the baseline down.
				float y = height/2 + t - h/2 - fm.ascent;
				
				String text = list.get(i);
				canvas.drawText(text, x - paint.measureText(text) / 2, y, paint);
			}
			
			if(list.size() > 1 && mFource){
				// A finished slide leaves item 1 at the top. Moving item 0 to the back makes the
				// next slide, which starts 5 s later at top 0, begin from that same text without a
				// jump.
				if(time == 0){
					String s = list.get(0);
					list.remove(0);
					list.add(s);
				
					postInvalidateDelayed(5000);
				}else {
					invalidate();
				}
			}
		}
	}
}
