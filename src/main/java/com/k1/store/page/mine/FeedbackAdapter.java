/*
 * Supplies a single non-scrolling page holding a FeedbackView, with no tab bar.
 */
package com.k1.store.page.mine;

import android.content.Context;
import android.view.View;

import k1.frame.widget.ContentAdapter;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabItemAdapter;

class FeedbackAdapter extends ContentAdapter {

	private Context mContext;

	public FeedbackAdapter(Context context) {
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
				// Builds a new FeedbackView on each request, so no view state carries over between
				// calls.
				return new FeedbackView(mContext);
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
