/*
 * Builds the two configs for the feedback page: a title bar whose back option finishes the hosting
 * activity, followed by a FeedbackAdapter as content. getConfigs has to run before the back
 * listener fires, because the listener casts the context stored here to Activity.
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

public class FeedbackConfig implements IPage {

	private TitleConfig mTitleConfig;
	private Config mContentConfig;
	private Context mContext;
	
	@Override
	public Config[] getConfigs(Context context) {
		// Kept for the back listener; a context that is not an Activity would make its cast throw.
		mContext = context;
		mTitleConfig = new TitleConfig() {
			
			@Override
			public String getTitle() {
				return "我要吐槽";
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

			@Override
			public boolean getLoading() {
				return true;
			}

			@Override
			public int getLoadingColor() {
				return Color.WHITE;
			}
		};
		mContentConfig = new FeedbackAdapter(context);
		// Title config first, then content config, the same order every page config in this
		// package uses.
		return new Config[] {mTitleConfig, mContentConfig};
	}

}
