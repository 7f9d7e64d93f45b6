/*
 * Builds the change-password page: a title bar whose back option finishes the activity, and a
 * PasswordAdapter that shows a single non-scrolling PasswordView. The other title configs in this
 * package override getLoading and getLoadingColor; this one does not, so whatever TitleConfig
 * itself supplies applies. As on the other pages, getConfigs stores the context that the back
 * listener later casts to Activity.
 */
package com.k1.store.page.mine;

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

public class PasswordConfig implements IPage {
	
	private TitleConfig mTitleConfig;
	private Config mContentConfig;
	private Context mContext;

	@Override
	public Config[] getConfigs(Context context) {
		// Read by the back listener, which casts it to Activity.
		mContext = context;
		mTitleConfig = new TitleConfig() {
			
			@Override
			public String getTitle() {
				return "修改密码";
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
						a.finish();
					}
				};
			}
			
			@Override
			public int getOption() {
				return OPTION_BACK;
			}
		};
		mContentConfig = new PasswordAdapter(context);
		return new Config[] {mTitleConfig,mContentConfig};
	}
	
	/**
	 * A static nested class, so it holds no reference to PasswordConfig and gets its context only
	 * through the constructor.
	 */
	static class PasswordAdapter extends ContentAdapter {
		
		Context mContext;
		
		public PasswordAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// One page only. getPageItem ignores the position and builds a new PasswordView on
			// each call.
			return 1;
		}

		@Override
		public PagerAdapter getPagerAdapter() {
			return new PagerAdapter() {
				
				@Override
				public boolean isSupportScroll() {
					return false;
				}
				
				@Override
				public View getPageItem(int position) {
					return new PasswordView(mContext);
				}
			};
		}

		@Override
		public TabItemAdapter getTabItemAdapter() {
			return null;
		}
		
	}

}
