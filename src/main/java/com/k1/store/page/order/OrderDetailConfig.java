/*
 * Describes the order detail page to the page framework: getConfigs builds a title bar config and
 * a single-page content config, and the content's pager creates an OrderDetailView when asked for
 * its page item. That view is kept in a field shared with the lifecycle callbacks, so onResume
 * forwards to it once it exists and does nothing before. The back button casts the context passed
 * to getConfigs to an Activity and finishes it, so getConfigs must run first and be given an
 * Activity context.
 */
package com.k1.store.page.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.k1.store.R;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IActivity;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.TitleConfig;
import k1.frame.widget.ContentAdapter;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabItemAdapter;

public class OrderDetailConfig implements IPage, IActivity
{

	private Context mContext;
	private TitleConfig mTitleConfig;
	private Config mContentConfig;
	private OrderDetailView mOrderDetailView;
	
	
	@Override
	public Config[] getConfigs(Context context)
	{
		// Kept for the back listener, which casts it to Activity; a non-Activity context would
		// throw ClassCastException on the click.
		mContext = context;
		
		mTitleConfig = new TitleConfig()
		{
			@Override
			public int getOption()
			{
				return OPTION_BACK;
			}
			
			@Override
			public int getOptionSelecter()
			{
				return R.drawable.option_selector;
			}

			@Override
			public String getTitle()
			{
				return "订单详情";
			}

			@Override
			public View.OnClickListener getBackClickListener()
			{
				return new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Activity a = (Activity)mContext;
						a.finish();
					}
				};
			}

			@Override
			public boolean getLoading()
			{
				return true;
			}
			
			@Override
			public int getLoadingColor()
			{
				return Color.WHITE;
			}
			
		};
		
		mContentConfig = new OrderDetailAdapter(context);
		
		return new Config[]{mTitleConfig, mContentConfig};
	}
	
	@Override
	public void onCreate()
	{
		
	}
	
	@Override
	public void onResume()
	{
		if(mOrderDetailView != null)
		{
			mOrderDetailView.onResume();
		}
	}
	
	@Override
	public void onPause()
	{
		
	}
	
	@Override
	public void onDestroy()
	{
		
	}
	
	class OrderDetailAdapter extends ContentAdapter
	{
		
		private Context mContext;
		
		public OrderDetailAdapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount()
		{
			// One page only, with no tab items (getTabItemAdapter returns null) and scrolling
			// turned off.
			return 1;
		}

		@Override
		public PagerAdapter getPagerAdapter()
		{
			return new PagerAdapter()
			{
				
				@Override
				public boolean isSupportScroll()
				{
					return false;
				}
				
				@Override
				public View getPageItem(int position)
				{
					// Each call replaces mOrderDetailView, so onResume reaches only the most
					// recently built view.
					mOrderDetailView = new OrderDetailView(mContext);
					return mOrderDetailView;
				}
			};
		}

		@Override
		public TabItemAdapter getTabItemAdapter()
		{
			return null;
		}
		
	}
	
}
