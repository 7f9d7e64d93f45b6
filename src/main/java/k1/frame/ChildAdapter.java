/*
 * Configures four pages under a top tab bar. The pager adapter builds a centred "PAGE n" text for
 * each position, and the tab adapter builds a matching "TAB n" item. Tab items implement the tab
 * bar's selection listener and replace their text with "1" when selected and "0" when not.
 */
package k1.frame;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import k1.frame.utils.Density;
import k1.frame.utils.Res;
import k1.frame.widget.ContentAdapter;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabBar;
import k1.frame.widget.TabItemAdapter;

public class ChildAdapter extends ContentAdapter {

	private Context mContext;
	private Density mDensity;

	public ChildAdapter(Context context) {
		mContext = context;
		mDensity = Density.getInstence(context);
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public PagerAdapter getPagerAdapter() {
		// A new adapter object is created on every call.
		return new k1.frame.widget.PagerAdapter() {

			@Override
			public boolean isSupportScroll() {
				return true;
			}

			@Override
			public View getPageItem(int position) {
				TextView v = new TextView(mContext);
				v.setGravity(Gravity.CENTER);
				v.setText("PAGE" + position);
				// Setting even an empty listener makes the page view clickable.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				return v;
			}
		};
	}

	@Override
	public TabItemAdapter getTabItemAdapter() {
		return new TabItemAdapter() {

			@Override
			public int getTabBarHeight() {
				// Converts the configured height from dp to pixels and then halves it.
				return mDensity.dip2px(Res.tabbar.height) / 2;
			}

			@Override
			public int getTabBarGravity() {
				return Gravity.TOP;
			}

			@Override
			public int getTabBarBackground() {
				return Res.tabbar.background_color;
			}

			@Override
			public View getTabItem(int position) {
				// Uses Item instead of a plain TextView so the tab bar can send it selection
				// changes.
				Item v = new Item(mContext);
				v.setGravity(Gravity.CENTER);
				v.setText("TAB" + position);
				return v;
			}
		};
	}

	class Item extends TextView implements TabBar.ItemChangedListener {

		public Item(Context context) {
			super(context);
		}

		@Override
		public void onSelected() {
			setText("1");
		}

		@Override
		public void unSelected() {
			setText("0");
		}
	}

}
