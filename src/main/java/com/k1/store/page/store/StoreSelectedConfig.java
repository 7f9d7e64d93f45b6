/*
 * Supplies a page's title and content settings: a title bar with a back option and a fixed title,
 * and content of one non-scrolling page built as a StoreSelectedView. Pressing back finishes the
 * activity at once, so the context given to getConfigs must be an Activity. Each getConfigs call
 * replaces the stored context and builds fresh title and content configs.
 */
package com.k1.store.page.store;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.k1.store.R;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.TitleConfig;
import k1.frame.widget.ContentAdapter;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabItemAdapter;

public class StoreSelectedConfig implements IPage {
	
	private Config mContentConfig;
	private TitleConfig mTitleConfig;
	private Context mContext;
	private StoreSelectedView mSelected;
	
	@Override
	public Config[] getConfigs(Context context) {
		mContext = context;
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
				return "选择商店";
			}
			
			@Override
			public View.OnClickListener getBackClickListener() {
				return new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Activity activity = (Activity) mContext;
						activity.finish();
					}
				};
			}
		};
	
		mContentConfig = new StoreSelectedAdapter(context);
		return new Config[] { mTitleConfig, mContentConfig };
	}
	
	class StoreSelectedAdapter extends ContentAdapter {
		
		private Context mContext;
		
		public StoreSelectedAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public PagerAdapter getPagerAdapter() {
			return new PagerAdapter() {

				@Override
				public View getPageItem(int position) {
					// Each request builds a new view and replaces mSelected with it, so the field
					// holds the most recently created page and stays null until the pager first
					// asks for one.
					mSelected = new StoreSelectedView(mContext);
					return mSelected;
				}

				@Override
				public boolean isSupportScroll() {
					return false;
				}
			};
		}

		@Override
		public TabItemAdapter getTabItemAdapter() {
			return null;
		}
		
	}

}
