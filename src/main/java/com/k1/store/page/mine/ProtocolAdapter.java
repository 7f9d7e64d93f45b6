/*
 * Content adapter for the user-agreement page: one non-scrolling screen, built as a new
 * ProtocolView from the stored context on each getPageItem call, and no tab item adapter.
 */
package com.k1.store.page.mine;

import android.content.Context;
import android.view.View;

import k1.frame.widget.ContentAdapter;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabItemAdapter;

class ProtocolAdapter extends ContentAdapter {

	private Context mContext;

	public ProtocolAdapter(Context context) {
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
				return new ProtocolView(mContext);
			}
		};
	}

	@Override
	public TabItemAdapter getTabItemAdapter() {
		return null;
	}
}
