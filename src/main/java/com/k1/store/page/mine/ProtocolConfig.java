/*
 * Builds the user-agreement page from a title config and a ProtocolAdapter for content. The back
 * option finishes the activity, using the context stored by getConfigs, which it casts to
 * Activity.
 */
package com.k1.store.page.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.k1.store.R;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.TitleConfig;

public class ProtocolConfig implements IPage {
	
	private TitleConfig mTitleConfig;
	
	private Config mContentConfig;
	
	private Context mContext;
	
	@Override
	public Config[] getConfigs(Context context) {
		mContext = context;
		mTitleConfig = new TitleConfig() {

			@Override
			public String getTitle() {
				return "示例网络用户协议";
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
						// A context that is not an Activity makes this cast throw.
						Activity a = (Activity) mContext;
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
		mContentConfig = new ProtocolAdapter(context);
		// Title config first, then content config, matching the other pages.
		return new Config[] {mTitleConfig,mContentConfig};
	}

}
