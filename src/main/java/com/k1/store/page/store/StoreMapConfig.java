/*
 * Supplies a page's title and content settings: a title bar with a back option and an empty title,
 * and content of one non-scrolling page built as a StoreMapView. getConfigs keeps the given
 * context, which the exit dialog and its finish call use, so it must be an Activity. Pressing back
 * while the activity's pager shows screen 1 scrolls it to screen 0. Otherwise a confirmation
 * dialog appears, and its second button finishes the activity.
 */
package com.k1.store.page.store;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.k1.store.R;
import com.k1.store.utils.TipsUtils;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.TitleConfig;
import k1.frame.utils.Res;
import k1.frame.widget.ContentAdapter;
import k1.frame.widget.Pager;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabItemAdapter;

public class StoreMapConfig implements IPage {
	
	private Config mContentConfig;
	private TitleConfig mTitleConfig;
	private Context mContext;
	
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
				return "";
			}
			
			@Override
			public View.OnClickListener getBackClickListener() {
				return new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Activity activity = (Activity) v.getContext();
						// The pager is looked up by id in the clicked view's activity; a missing
						// pager, or any screen other than 1, leads to the exit dialog.
						Pager pager = (Pager) activity.findViewById(Res.pager.id);
						if(pager != null && pager.getCurScreen() == 1) {
							pager.scrollToScreen(0);
						} else {
							TipsUtils.createDialog(mContext, R.string.dialog_exit_address_message)
							.setButtonText(
									R.string.dialog_exit_address_cancel,
									R.string.dialog_exit_address_sure).reverseLight()
									.setButton2OnClick(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((Activity)mContext).finish();
										}
									}).show();
						}
					}
				};
			}
		};
	
		mContentConfig = new StoreMapAdapter(context);
		return new Config[] { mTitleConfig, mContentConfig };
	}
	
	class StoreMapAdapter extends ContentAdapter {
		
		private Context mContext;
		
		public StoreMapAdapter(Context context) {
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
					// A new StoreMapView is built from the adapter's context on every page
					// request, so nothing is reused between calls.
					return new StoreMapView(mContext);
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
