/*
 * Stacks a tab bar above a ViewPager of caller-supplied page views and keeps them in step: a tab
 * tap scrolls the pager with animation, pager scrolling moves the tab bar by the pager's scroll
 * offset, and a selected page becomes the tab's current item. The pager adapter adds and removes
 * the given view instances rather than creating new ones. The tab labels are two fixed strings
 * while the page count is the array length, so they match only for a two-element array.
 */
package com.k1.store.page.order;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.k1.store.R;
import com.k1.store.page.home.HomeTabbar;
import com.k1.store.utils.Res;

import k1.frame.utils.Density;

public class OrderPager extends RelativeLayout implements HomeTabbar.OnItemClickListener, ViewPager.OnPageChangeListener
{
	
	private HomeTabbar mTab;
	private ViewPager mPager;
	private View[] mPages;
	private OrderAcapter mAdapter;
	
	public OrderPager(Context context, View[] pages)
	{
		super(context);
		
		mTab = new HomeTabbar(context);
		mTab.setId(Res.id.order_tabbar);
		mTab.setItemClickListener(this);
		mTab.setBackgroundResource(R.drawable.home_tabbar_background);
		RelativeLayout.LayoutParams tabbarParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Density.getInstence(context).dip2px(32));
		tabbarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int margins = Density.getInstence(context).dip2px(6);
		int marginsTop = Density.getInstence(context).dip2px(6);
		// A 6dp margin on every side of the 32dp bar.
		tabbarParams.setMargins(margins, marginsTop, margins, marginsTop);
		mTab.setBarItem(new String[]{"未完成", "历史订单"});
		addView(mTab, tabbarParams);
		
		mPages = pages;
		
		mPager = new ViewPager(context);
		mPager.setOnPageChangeListener(this);
		RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The pager fills the space below the bar, which relies on the bar's id being set before
		// this rule.
		pagerParams.addRule(RelativeLayout.BELOW, mTab.getId());
		addView(mPager, pagerParams);
		
		mAdapter = new OrderAcapter();
		mPager.setAdapter(mAdapter);
	}
	@Override
	public void itemClick(int current)
	{
		mPager.setCurrentItem(current, true);
	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Passes the pager's total horizontal scroll in pixels rather than the position and offset
		// arguments.
		mTab.scroll(mPager.getScrollX());
	}
	
	@Override
	public void onPageSelected(int position)
	{
		mTab.setCurrentView(position);
	}
	
	class OrderAcapter extends PagerAdapter
	{
		
		@Override
		public int getCount()
		{
			return mPages.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The view is only detached, so instantiateItem can add the same instance again when
			// the page returns.
			View v = mPages[position];
			container.removeView(v);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View v = mPages[position];
			container.addView(v);
			return v;
		}
	}
	
}
