/*
 * Builds the "join us" page: a title bar plus JoinAdapter content, a three-screen pager that users
 * cannot swipe. Screen 0 is K1View, and screens 1 and 2 are AddressView and AddressSelectView,
 * which both get the same Location instance. The back button moves the pager back one screen while
 * it is past the first, and otherwise finishes the activity.
 */
package com.k1.store.page.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.k1.store.R;
import com.k1.store.obj.Location;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.TitleConfig;
import k1.frame.utils.Res;
import k1.frame.widget.ContentAdapter;
import k1.frame.widget.Pager;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabItemAdapter;

public class JoinConfig implements IPage {
	
	private TitleConfig mTitleConfig;
	
	private Config mContentConfig;
	
	private Context mContext;
	
	@Override
	public Config[] getConfigs(Context context) {
		mContext = context;
		mTitleConfig = new TitleConfig() {
			
			@Override
			public String getTitle() {
				return "加入我们";
			}
			
			@Override
			public int getOptionSelecter() {
				return R.drawable.option_selector;
			}
			
			@Override
			public View.OnClickListener getBackClickListener() {
				return new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Activity a = (Activity) mContext;
						Pager pager = (Pager) a.findViewById(Res.pager.id);
						// Back from screen 2 goes to 1, and from 1 to 0. From screen 0, or when no
						// pager is found, the activity finishes.
						if(pager != null && pager.getCurScreen()>0)
							pager.preScreen();
						else
							a.finish();
					}
				};
			}
			
			@Override
			public int getOption() {
				return OPTION_BACK;
			}

			@Override
			public boolean getLoading() {
				return true;
			}

			@Override
			public int getLoadingColor() {
				return Color.WHITE;
			}
		};
		
		// The content is the inner JoinAdapter, which reads this page's context.
		mContentConfig = new JoinAdapter(context);

		return new Config[] { mTitleConfig, mContentConfig };
	}
	
	class JoinAdapter extends ContentAdapter{
		
		/**
		 * Shadows the outer mContext and is set from the constructor argument, which is the
		 * context getConfigs received.
		 */
		private Context mContext;
		private Location mLocation;

		public JoinAdapter(Context context){
			mContext = context;
			// One Location per adapter, shared by both address screens.
			mLocation = new Location();
		}
		
		@Override
		public int getCount() {
			// Must match the three positions that getPageItem handles.
			return 3;
		}

		@Override
		public PagerAdapter getPagerAdapter() {
			return new PagerAdapter() {
				
				@Override
				public boolean isSupportScroll() {
					// Swiping is off, so screens change only from code, such as the back listener
					// or K1View's join button.
					return false;
				}
				
				@Override
				public View getPageItem(int position) {
					View view;
					if(position == 0) {
						view = new K1View(mContext);
					} else if(position == 1) {
						view = new AddressView(mContext,mLocation);
					} else if(position == 2) {
						view = new AddressSelectView(mContext,mLocation);
					} else {
						// Any position past 2 gets an empty View instead of failing.
						view = new View(mContext);
					}
					return view;
				}
			};
		}
		

		@Override
		public TabItemAdapter getTabItemAdapter() {
			return null;
		}
		
	}

}
