/*
 * Page configuration for the address screen: a title bar with a back option and a two-page pager
 * whose page 0 is the AddressView form and page 1 the AddressSelectView area picker. The context
 * passed to getConfigs is kept for the listeners and pages created later, and onResume forwards to
 * the form page once the pager has built it.
 */
package com.k1.store.page.address;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.k1.store.R;
import com.k1.store.utils.TipsUtils;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IActivity;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.TitleConfig;
import k1.frame.utils.Res;
import k1.frame.widget.ContentAdapter;
import k1.frame.widget.Pager;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabItemAdapter;

public class AddressConfig implements IPage, IActivity {

	private Config mContentConfig;
	private TitleConfig mTitleConfig;
	private Context mContext;
	private AddressView mAddressView;
	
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
				return "地址选择";
			}
			
			@Override
			public View.OnClickListener getBackClickListener() {
				return new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity a = (Activity)v.getContext();
						Pager pager = (Pager)a.findViewById(Res.pager.id);
						// current is -1 when no pager is found. Back on screen 1 returns to the
						// form; anywhere else it asks for confirmation, and the dialog's second
						// button finishes the activity.
						int current = pager == null ? -1 : pager.getCurScreen();
						if(pager == null || current != 1) {
							TipsUtils.createDialog(mContext, R.string.dialog_exit_address_message)
							.setButtonText(R.string.dialog_exit_address_cancel, R.string.dialog_exit_address_sure)
							.reverseLight()
							.setButton2OnClick(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									((Activity)mContext).finish();
								}
							}).show();
						} else {
							pager.scrollToScreen(0);
						}
					}
				};
			}
		};
		mContentConfig = new ContentAdapter() {
			
			@Override
			public int getCount() {
				return 2;
			}
			
			@Override
			public TabItemAdapter getTabItemAdapter() {
				return null;
			}
			
			@Override
			public PagerAdapter getPagerAdapter() {
				return new PagerAdapter() {
					
					// Swiping is off, so pages change only through scrollToScreen calls from the
					// back button and the two views.
					@Override
					public boolean isSupportScroll() {
						return false;
					}
					
					@Override
					public View getPageItem(int pos) {
						View view = null;
						if(pos == 0) {
							// The form page is kept in mAddressView so onResume can refresh it; a
							// pos other than 0 or 1 returns null.
							mAddressView = new AddressView(mContext);
							view = mAddressView;
						} else if(pos == 1) {
							view = new AddressSelectView(mContext);
						}
						return view;
					}
				};
			}
		};
		return new Config[]{mTitleConfig, mContentConfig};
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onResume() {
		// Still null until the pager has built page 0, so a resume before that does nothing.
		if(mAddressView != null) {
			mAddressView.onResume();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}
}
