/*
 * Shows a fixed-width, vertically scrolling column of category rows, each a header that can expand
 * to list its sub-categories. setCate rebuilds the rows, and each row's view id doubles as its
 * position. setCate, setCurrent, setChildsCate and currentCate share the selection index
 * mCurrentSelected. A tap on a header reports that position to the listener and toggles the row's
 * height through the ScaleLayout, and a tap on a sub-category reports its Cate; the highlight
 * changes only when a caller uses setCurrent or setChildsCate.
 */
package com.k1.store.page.home;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.obj.Cate;
import com.k1.store.utils.Res;

import java.util.List;

import k1.frame.utils.Density;

public class SideBar extends FrameLayout implements View.OnClickListener {
	
	private onSideBarItemClickListener mListener;

	private int mWidth;
	private LayoutParams mParams;
	private ScaleLayout mScaleLayout;
	private int mCurrentSelected = 0;
	private int mMinWidth;
	private Cate[] mCates;

	private Density mDensity;

	public SideBar(Context context) {
		super(context);
		mDensity = Density.getInstence(context);
		// Every size derives from this width, with mMinWidth a quarter of it: if dip2px(85) gives
		// 170 px, mMinWidth is 42, a header is 92 px and a sub-category row is 67 px.
		mWidth = mDensity.dip2px(85);
		mMinWidth = mWidth / 4;

		mParams = new LayoutParams(mWidth, LayoutParams.MATCH_PARENT);
		setLayoutParams(mParams);

		ScrollView scroll = new ScrollView(context);
		scroll.setVerticalScrollBarEnabled(false);
		addView(scroll, mWidth, LayoutParams.MATCH_PARENT);

		mScaleLayout = new ScaleLayout(context);
		mScaleLayout.setAnimationTime(200);
		scroll.addView(mScaleLayout, mWidth, LayoutParams.WRAP_CONTENT);
	}

	public int getSideBarWidth() {
		return mWidth;
	}

	/**
	 * Replaces the rows; child index i matches both the view id and the index in cate.
	 */
	public void setCate(Cate[] cate) {
		mCates = cate;
		// Resetting to 0 before the loop highlights the first row, and currentCate then returns
		// that row's name.
		mCurrentSelected = 0;
		mScaleLayout.removeAllViews();

		for (int i = 0; i < cate.length; i++) {
			CateView cv = new CateView(getContext());
			cv.setId(i);
			if (mCurrentSelected == i) {
				cv.setSelected();
			} else {
				cv.setUnSelected();
			}
			cv.setCate(cate[i]);
			// Each row is added at its collapsed header height; the expanded height is used only
			// when the header is tapped.
			mScaleLayout.addView(cv, cv.getCateHeight());
		}
	}

	/**
	 * Only the currently selected row is updated, and selecteCate compares by reference, so the
	 * argument must be the same Cate instance taken from that row's getChildsCate list.
	 */
	public void setChildsCate(Cate cate) {
		View childView = mScaleLayout.getChildAt(mCurrentSelected);
		if (childView != null && childView instanceof CateView) {
			CateView cv = (CateView) childView;

			cv.selecteCate(cate);
		}

	}

	public String currentCate() {
		// A non-empty array is indexed with mCurrentSelected, so any index given to setCurrent
		// must be within the array.
		if (mCates == null || mCates.length == 0) {
			return null;
		}
		return mCates[mCurrentSelected].getCate();
	}

	class CateLayout extends LinearLayout {
		public CateLayout(Context context, Cate cate) {
			super(context);
		}
	}

	class CateView extends LinearLayout implements OnClickListener {

		private TextView name;
		private View mSelected;
		private int cateHeight;
		private int height;

		/**
		 * One listener serves every sub-category row of this header and reads the Cate back from
		 * the tag set in setCate.
		 */
		private OnClickListener childCateClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onChildCateItemClick((Cate) v.getTag());
				}
			}
		};

		public CateView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);

			cateHeight = (int) (mMinWidth * 2.2f);
			FrameLayout frame = new FrameLayout(context);
			addView(frame, LayoutParams.MATCH_PARENT, cateHeight);

			name = new TextView(getContext());
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			name.setTextColor(Res.color.k1);
			name.setSingleLine();
			name.setGravity(Gravity.CENTER);
			name.setOnClickListener(this);
			frame.addView(name, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			mSelected = new View(context);
			mSelected.setBackgroundColor(Res.color.k1);
			// A left-edge bar 15% of mMinWidth wide (6 px when mMinWidth is 42), visible only on
			// the selected row.
			frame.addView(mSelected, new FrameLayout.LayoutParams((int) (mMinWidth * 0.15), LayoutParams.MATCH_PARENT, Gravity.LEFT));

			// Half a dp in pixels by integer division, so 2 px per dp gives a 1 px line; with no
			// gravity the line sits at the top of the header.
			int lineHeight = Density.getInstence(context).dip2px(1f) / 2;
			View line = new View(context);
			line.setBackgroundColor(0xffd4d4d4);
			frame.addView(line, LayoutParams.MATCH_PARENT, lineHeight);
		}

		public int getCateHeight() {
			return cateHeight;
		}

		@Override
		public void onClick(View v) {
			if (name == v) {
				if (mListener != null) {
					mListener.onSideBarItemClick(getId());
				}

				// The current height gives the state: above the header height the row is expanded
				// and a tap collapses it, otherwise it expands; a row without sub-categories stays
				// the same height.
				int current = getHeight();
				if (current > cateHeight) {
					hideChildsCate();
				} else {
					showChildsCate();
				}
			}
		}

		public void setSelected() {
			name.setBackgroundColor(Color.WHITE);
			name.setTextColor(Res.color.k1);
			mSelected.setVisibility(View.VISIBLE);
		}

		public void setUnSelected() {
			name.setBackgroundColor(0x88ffffff);
			name.setTextColor(0x88000000);
			mSelected.setVisibility(View.INVISIBLE);
		}

		public void showChildsCate() {
			mScaleLayout.setNewHeight(CateView.this, height);
		}

		public void hideChildsCate() {
			mScaleLayout.setNewHeight(CateView.this, cateHeight);
		}

		public void selecteCate(Cate child) {
			// The loop starts at 1 because child 0 is the header frame; each later child is a
			// sub-category TextView added in setCate.
			for (int i = 1; i < getChildCount(); i++) {
				TextView tv = (TextView) getChildAt(i);
				if (tv.getTag() == child) {
					tv.getPaint().setFakeBoldText(true);
					tv.setTextColor(getResources().getColor(R.color.color_k1));
				} else {
					tv.getPaint().setFakeBoldText(false);
					tv.setTextColor(getResources().getColor(R.color.color_text));
				}
			}
		}

		public void setCate(Cate cate) {
			name.setText(cate.getCate());

			List<Cate> childs = cate.getChildsCate();
			// height accumulates the expanded size, the header plus one row per sub-category, e.g.
			// 92 + 3 × 67 = 293 px.
			height = cateHeight;
			if (childs == null || childs.size() <= 0) {
				return;
			}
			int childHeight = (int) (mMinWidth * 1.6f);
			for (int i = 0; i < childs.size(); i++) {
				String childCate = childs.get(i).getCate();
				TextView childView = new TextView(getContext());
				childView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				childView.setTextColor(getResources().getColor(R.color.color_text));
				childView.setSingleLine();
				childView.setGravity(Gravity.CENTER);
				int padding = mMinWidth / 3;
				childView.setPadding((int) (padding * 1.0f), 0, padding, 0);
				childView.setText(" " + childCate);
				addView(childView, LayoutParams.MATCH_PARENT, childHeight);
				this.height += childHeight;

				childView.setTag(childs.get(i));
				childView.setOnClickListener(childCateClickListener);
			}
		}
	}

	public interface onSideBarItemClickListener {
		void onSideBarItemClick(int position);

		void onChildCateItemClick(Cate cate);
	}

	public void setOnItemClickListener(onSideBarItemClickListener l) {
		mListener = l;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onSideBarItemClick(v.getId());
		}
	}

	public void setCurrent(int current) {
		mCurrentSelected = current;

		// Only the highlight changes and each row keeps its expansion; the index must match the
		// view ids set in setCate.
		for (int i = 0; i < mScaleLayout.getChildCount(); i++) {
			View childView = mScaleLayout.getChildAt(i);
			if (childView instanceof CateView) {
				CateView cv = (CateView) childView;
				if (i != current) {
					cv.setUnSelected();
				} else {
					cv.setSelected();
				}
			}
		}
	}
}
