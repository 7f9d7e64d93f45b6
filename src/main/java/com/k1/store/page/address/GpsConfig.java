/*
 * Configures the address-picking page as a title bar plus a content area that holds one GpsView.
 * getConfigs stores the context that the title's right view and back handler use later. It returns
 * the title config first and the content config second. On back, the handler either scrolls a
 * pager from its second screen to the first or asks for confirmation before finishing the
 * activity.
 */
package com.k1.store.page.address;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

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

public class GpsConfig implements IPage {
	private TitleConfig mTitleConfig;
	private Config mContentConfig;
	private Context mContext;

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
			public View getRightView() {
				// GpsView.onCreate casts title.getRightView() to a TextView and turns it into its
				// search toggle, so this view must stay a TextView.
				TextView tv = new TextView(mContext);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tv.setGravity(Gravity.CENTER);
				tv.setText("  搜索  ");
				tv.setBackgroundResource(R.drawable.general_selector);
				return tv;
			}

			@Override
			public String getTitle() {
				return "定位";
			}

			@Override
			public View.OnClickListener getBackClickListener() {
				return new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity activity = (Activity) v.getContext();
						Pager pager = (Pager) activity.findViewById(Res.pager.id);
						// Back scrolls only when the pager is on screen index 1; on any other
						// screen, or when no pager is found, the exit dialog is shown.
						if (pager != null && pager.getCurScreen() == 1) {
							pager.scrollToScreen(0);
						} else {
							// Button 2 finishes the activity by casting the stored context, so
							// getConfigs must be given an Activity.
							TipsUtils.createDialog(mContext,
									R.string.dialog_exit_address_message)
									.setButtonText(
											R.string.dialog_exit_address_cancel,
											R.string.dialog_exit_address_sure)
									.reverseLight()
									.setButton2OnClick(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											((Activity)mContext).finish();
										}
									})
									.show();
						}
					}
				};
			}
		};
		
		mContentConfig = new AddressAdapter(context);				
		return new Config[] { mTitleConfig, mContentConfig };
	}

	/**
	 * Supplies a single non-scrolling page, built as a fresh GpsView, and no tab bar, since the
	 * tab item adapter is null.
	 */
	class AddressAdapter extends ContentAdapter {
		private Context mContext;
		
		public AddressAdapter(Context context) {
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
				public boolean isSupportScroll() {
					return false;
				}

				@Override
				public View getPageItem(int position) {
					return new GpsView(mContext);
				}
			};
		}

		@Override
		public TabItemAdapter getTabItemAdapter() {
			return null;
		}
		
	}
}
