/*
 * Builds a tab bar and a pager from one ContentAdapter, sharing its item count, and keeps them in
 * step: selecting a tab scrolls the pager, and a page change marks the matching tab. Either part
 * is skipped when the adapter lacks its sub-adapter.
 */
package k1.frame.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;

import k1.frame.utils.Res;
import k1.frame.widget.ContentAdapter;
import k1.frame.widget.Pager;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabBar;
import k1.frame.widget.TabItemAdapter;

public class Contents extends RelativeLayout implements Pager.onPageChangeListener, TabBar.onItemSelectListener {

	private PagerAdapter mPagerAdapter;
	private ContentAdapter mAdapter;
	private TabItemAdapter mTabAdapter;

	private TabBar mTabBar;
	private Pager mViewPager;

	/**
	 * Creates an empty container; setAdapter must be called before anything is shown.
	 */
	public Contents(Context context) {
		super(context);
	}

	public Contents(Context context, ContentAdapter adapter) {
		super(context);
		setAdapter(adapter);
	}

	public void setAdapter(ContentAdapter adapter) {
		this.mAdapter = adapter;

		// Order matters: initPager reads mTabBar and its id to place itself above or below the tab
		// bar, so the tab bar must exist first.
		initTabbar();
		initPager();
	}

	public Pager getPager() {
		return mViewPager;
	}

	public void postNotifyDataChanged() {
		// Either view exists only if setAdapter got a non-null adapter, so mAdapter is non-null
		// here whenever a view is present.
		if (mViewPager != null)
			mViewPager.postNotifyDataChanged(mAdapter.getCount());
		if (mTabBar != null)
			mTabBar.postNotifyDataChanged(mAdapter.getCount());
	}

	private void initTabbar() {
		if (mAdapter == null || mAdapter.getTabItemAdapter() == null)
			return;
		mTabAdapter = mAdapter.getTabItemAdapter();
		mTabBar = new TabBar(getContext());
		mTabBar.setItemSelectListener(this);
		mTabBar.setAdapter(mAdapter.getCount(), mTabAdapter);
		mTabBar.setId(Res.tabbar.id);
		int height = mTabAdapter.getTabBarHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		// Gravity other than TOP or BOTTOM adds no rule, leaving the tab bar at the top-left
		// default and the pager overlapping it.
		if (mTabAdapter.getTabBarGravity() == Gravity.BOTTOM)
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		else if (mTabAdapter.getTabBarGravity() == Gravity.TOP)
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(mTabBar, params);

	}

	private void initPager() {
		if (mAdapter == null || mAdapter.getPagerAdapter() == null)
			return;
		mPagerAdapter = mAdapter.getPagerAdapter();
		mViewPager = new Pager(getContext());
		mViewPager.setId(Res.pager.id);
		mViewPager.setAdapter(mAdapter.getCount(), mPagerAdapter);
		mViewPager.setPageChangeListener(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (mTabBar != null) {
			if (mTabAdapter.getTabBarGravity() == Gravity.BOTTOM)
				params.addRule(RelativeLayout.ABOVE, mTabBar.getId());
			else if (mTabAdapter.getTabBarGravity() == Gravity.TOP)
				params.addRule(RelativeLayout.BELOW, mTabBar.getId());
		}
		addView(mViewPager, params);

	}

	@Override
	public void onItemSelected(int position) {
		if (mViewPager != null)
			mViewPager.scrollToScreen(position);
	}

	@Override
	public void pageChange(int position) {
		if (mTabBar != null)
			mTabBar.changeTabItemSelected(position);
	}
}
