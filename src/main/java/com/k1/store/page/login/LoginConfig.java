/*
 * Builds the two configs of the login page: a title bar with a back option, and a content area
 * holding one LoginView. The pager hands its LoginView to mLogin, and the back button reads that
 * view's mode to decide whether to clear the cached verification on leaving.
 */
package com.k1.store.page.login;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.k1.store.R;
import com.k1.store.cache.LoginCache;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.TitleConfig;
import k1.frame.widget.ContentAdapter;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabItemAdapter;

public class LoginConfig implements IPage {

	/**
	 * Set only in getPageItem, and the back listener dereferences it, so the page must be built
	 * before back is pressed.
	 */
	private LoginView mLogin;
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
				return "登陆";
			}

			@Override
			public View.OnClickListener getBackClickListener() {
				return new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Password mode only closes the activity; code mode closes it and then
						// clears the cached verification through LoginCache.
						if (!mLogin.isLoginVerification()) {
							Activity activity = (Activity) mContext;
							activity.finish();
						} else {
							Activity activity = (Activity) mContext;
							activity.finish();
							LoginCache.getInstence(
									LoginConfig.this.mContext)
									.setVerification(null);
						}
					}
				};

			}

		};

		mContentConfig = new LoginAdapter(context);

		return new Config[] { mTitleConfig, mContentConfig };
	}

	/**
	 * One page with no scrolling and no tab bar, so the content area shows only the login form.
	 */
	class LoginAdapter extends ContentAdapter {

		private Context mContext;

		public LoginAdapter(Context context) {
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
				public View getPageItem(int index) {
					mLogin = new LoginView(mContext);
					return mLogin;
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
