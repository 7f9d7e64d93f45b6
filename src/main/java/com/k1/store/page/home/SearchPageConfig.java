/*
 * Builds the page config for the search results screen: a title bar with a back option and a
 * content adapter holding a single, non-scrolling SearchPageView. Back goes to screen 0 when the
 * pager is on screen 1, and otherwise finishes the activity. Each getConfigs call makes new
 * objects and returns the title config first.
 */
package com.k1.store.page.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.k1.store.R;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.TitleConfig;
import k1.frame.utils.Res;
import k1.frame.widget.ContentAdapter;
import k1.frame.widget.Pager;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabItemAdapter;

public class SearchPageConfig implements IPage {
	
	private TitleConfig mTitleConfig;
	private Config mContentConfig;

	@Override
	public Config[] getConfigs(Context context) {
		mTitleConfig = new TitleConfig() {

			@Override
			public int getOption() {
				return OPTION_BACK;
			}

			@Override
			public int getOptionSelecter() {
				return R.drawable.option_selector;
			}

			@Override
			public String getTitle() {
				return "搜索结果";
			}
			
			@Override
			public View.OnClickListener getBackClickListener() {
				return new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Precondition: the clicked view's context must be an Activity.
						Activity activity	= (Activity)v.getContext();
						Pager pager			= (Pager)activity.findViewById(Res.pager.id);
						
						// Without a pager, or on any screen other than 1, back finishes the
						// activity.
						if(pager != null && pager.getCurScreen() == 1) pager.scrollToScreen(0);
						else activity.finish();
					}
				};
			}
		};
		
		mContentConfig = new SearchPageAdapter(context);
		
		return new Config[] {mTitleConfig , mContentConfig};
	}

	class SearchPageAdapter extends ContentAdapter {
		
		private Context mContext;
		
		public SearchPageAdapter(Context context) {
			mContext	= context;
		}
		
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public PagerAdapter getPagerAdapter() {
			return new PagerAdapter() {
				
				public View getPageItem(int position) {
					return new SearchPageView(mContext);
				}
				
				public boolean isSupportScroll() {
					return false;
				}
			};
		}

		@Override
		public TabItemAdapter getTabItemAdapter() {
			// No tab items for this page.
			return null;
		}
	}

}
