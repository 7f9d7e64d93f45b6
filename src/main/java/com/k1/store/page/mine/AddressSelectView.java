/*
 * Lets the user pick an area and then a cell within it, building both lists at run time from
 * AddressInfoCache. On page focus it asks the cache for address data, and complete then rebuilds
 * the area column on the handler, selecting the first area and filling its cells. Tapping an area
 * highlights it and refills the cells. Tapping a cell writes the full address into the Location
 * and moves the pager to screen 1.
 */
package com.k1.store.page.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.cache.AddressInfoCache;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.obj.Area;
import com.k1.store.obj.Location;
import com.k1.store.page.GeneralView;

import java.util.List;

import k1.frame.interfaces.OnPageFocusListener;
import k1.frame.utils.Density;
import k1.frame.utils.Res;
import k1.frame.widget.Pager;

public class AddressSelectView extends GeneralView implements View.OnClickListener,
		LoadCompleteListener, OnPageFocusListener {

	private LinearLayout mAreaLayout, mCellLayout;
	private Density mDensity;
	private Location mLocation;
	/**
	 * Names of the chosen area and cell, taken from the tags of the tapped views.
	 */
	private String mArea, mCell;
	private int mSelectColor = 0xffeeeeee;
	private AddressInfoCache mAddressCache;
	private Handler mHandler = new Handler();

	public AddressSelectView(Context context, Location location) {
		super(context);

		mDensity = Density.getInstence(context);

		mAddressCache = AddressInfoCache.getInstence();
		mLocation = location;

		LayoutInflater.from(context).inflate(R.layout.layout_address, this);

		mAreaLayout = (LinearLayout) findViewById(R.id.area);
		mCellLayout = (LinearLayout) findViewById(R.id.cell);
	}

	@Override
	public void onPageFocus(boolean isfocus) {
		// Requests data on every focus change, whether the page gains or loses focus.
		mAddressCache.requestAddress(this);
	}

	@Override
	public void onClick(View v) {

		// Entries sit at the even indexes, the divider lines between them keep their colour.
		for (int i = 0; i < mAreaLayout.getChildCount(); i += 2) {

			View view = mAreaLayout.getChildAt(i);

			if (v == view) {
				view.setBackgroundColor(mSelectColor);
			} else {
				view.setBackgroundColor(Color.WHITE);
			}
		}

		// Each area view's id is its index in the cache, so the id picks the matching cells.
		updateCell(v.getId());

		mArea = (String) v.getTag();

	}

	@Override
	public void complete(Object data) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				updateArea();
			}
		});

	}

	public void updateArea() {

		mAreaLayout.removeAllViews();
		for (int i = 0; i < mAddressCache.getAreaCount(); i++) {

			// A divider goes before every area except the first, so area i sits at child index 2i.
			if (i > 0) {
				View div = new View(getContext());
				div.setBackgroundColor(getResources().getColor(
						R.color.color_line));
				mAreaLayout.addView(div, LayoutParams.MATCH_PARENT,
						mDensity.dip2px(1));
			}

			Area area = mAddressCache.getArea(i);

			TextView text = new TextView(getContext());

			text.setId(i);
			text.setTag(area.getName());
			text.setOnClickListener(this);

			text.setText(area.getName());
			text.setGravity(Gravity.CENTER);
			int padding = mDensity.dip2px(15);
			text.setPadding(padding, padding, padding, padding);

			mAreaLayout.addView(text, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			if (i == 0) {
				
				mArea = (String) text.getTag();
				
				text.setBackgroundColor(mSelectColor);
				updateCell(0);
			}
		}
	}

	public void updateCell(int pos) {

		mCellLayout.removeAllViews();

		Area area = mAddressCache.getArea(pos);
		List<Area.Cell> cells = area.getCells();

		LinearLayout layout = null;

		int size = cells.size();
		// Rounds the count up to a multiple of three so the last row is full: 7 cells give 7 + (3
		// - 1) % 3 = 9 slots, 6 stay 6, and 0 gives no rows.
		size += (3 - size % 3) % 3;

		for (int i = 0; i < size; i++) {

			Area.Cell cell = null;
			if (cells.size() > i) {
				cell = cells.get(i);
			}

			// Every third slot starts a new horizontal row followed by a one-dip white line below
			// it. Other slots get a vertical white line before them, and slot 0 always sets layout
			// before it is used.
			if (i % 3 == 0) {
				layout = new LinearLayout(getContext());
				layout.setOrientation(LinearLayout.HORIZONTAL);
				mCellLayout.addView(layout);

				View div = new View(getContext());
				div.setBackgroundColor(Color.WHITE);
				mCellLayout.addView(div, LayoutParams.MATCH_PARENT,
						mDensity.dip2px(1));
			} else {

				View div = new View(getContext());
				div.setBackgroundColor(Color.WHITE);
				layout.addView(div, mDensity.dip2px(1),
						LayoutParams.MATCH_PARENT);
			}

			TextView text = new TextView(getContext());

			// Padding slots stay empty TextViews with no tag or listener, and their weight of 1
			// keeps the row widths equal.
			if (cell != null) {
				text.setId(i);
				text.setTag(cell.getName());
				text.setOnClickListener(mCellClickListener);

				text.setGravity(Gravity.CENTER);
				text.setText(cell.getName());
				int padding = mDensity.dip2px(15);
				text.setPadding(padding, padding, padding, padding);
			}

			layout.addView(text, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private View.OnClickListener mCellClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The address is a fixed prefix followed by the area and cell names.
			mCell = (String) v.getTag();
			if (mCell != null) {
				mLocation.setAddress("广州市番禺区广东工业大学(大学城校区)" + mArea
						+ mCell);
				Activity activity = (Activity) getContext();
				Pager pager = (Pager) activity.findViewById(Res.pager.id);
				pager.scrollToScreen(1);
			}
		}
	};
}
