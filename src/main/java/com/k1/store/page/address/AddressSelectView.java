/*
 * Area and cell picker shown as page 1 of the address pager. Gaining page focus asks
 * AddressInfoCache for the address data, and its complete callback rebuilds the area column with
 * the first area selected. Picking an area rebuilds the cell grid, and clicking a cell writes the
 * area and cell into the cache's shared Location, then scrolls back to page 0.
 */
package com.k1.store.page.address;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.cache.AddressInfoCache;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.obj.Area;
import com.k1.store.page.GeneralView;

import java.util.List;

import k1.frame.interfaces.OnPageFocusListener;
import k1.frame.utils.Density;
import k1.frame.utils.Res;
import k1.frame.widget.Pager;

public class AddressSelectView extends GeneralView implements View.OnClickListener, LoadCompleteListener, OnPageFocusListener {
	
	private int mSelectColor = 0xffeeeeee;
	private String mArea;
	private String mCell;
	private AddressInfoCache mAddressCache;
	private LinearLayout mAreaLayout;
	private LinearLayout mCellLayout;
	private Density mDensity;
	
	public AddressSelectView(Context context) {
		super(context);
		mDensity = Density.getInstence(context);
		mAddressCache = AddressInfoCache.getInstence();
		LayoutInflater.from(context).inflate(R.layout.layout_address, this);
		mAreaLayout = (LinearLayout)findViewById(R.id.area);
		mCellLayout = (LinearLayout)findViewById(R.id.cell);
	}

	@Override
	public void onPageFocus(boolean focus) {
		// Requests on every focus change, gained or lost, and each completion rebuilds the whole
		// list.
		mAddressCache.requestAddress(this);
	}
	
	@Override
	public void onClick(View v) {
		// Entries sit at the even indexes, the divider lines between them keep their colour.
		for(int i = 0; i < mAreaLayout.getChildCount(); i += 2) {
			View view = mAreaLayout.getChildAt(i);
			if(v == view) {
				view.setBackgroundColor(mSelectColor);
			} else {
				view.setBackgroundColor(Color.WHITE);
			}
		}

		// The view id is the area's index set in updateArea, so it picks the matching Area for the
		// cell grid.
		updateCell(v.getId());
		mArea = (String)v.getTag();
	}

	/**
	 * Created with the view, so the rebuild that complete posts runs on the thread that
	 * constructed this view, not on the caller's thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public void complete(Object obj) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				updateArea();
			}
		});
	}
	
	/**
	 * Entries are separated by 1dp lines, so area i sits at child index 2i, which matches the
	 * even-index loop in onClick; the first area becomes mArea and its cells are shown at once.
	 */
	public void updateArea() {
		mAreaLayout.removeAllViews();
		
		for(int i = 0; i < mAddressCache.getAreaCount(); i++) {
			if (i > 0) {
				View line = new View(getContext());
				line.setBackgroundColor(getResources().getColor(R.color.color_line));
				mAreaLayout.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, mDensity.dip2px(1));
			}
			
			Area area = mAddressCache.getArea(i);
			TextView v = new TextView(getContext());
			v.setId(i);
			v.setTag(area.getName());
			v.setOnClickListener(this); 
			v.setText(area.getName());
			v.setGravity(Gravity.CENTER);
			
			int padding = mDensity.dip2px(15);
			v.setPadding(padding, padding, padding, padding);			
			
			mAreaLayout.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			if(i == 0) {
				mArea = (String)v.getTag();
				v.setBackgroundColor(mSelectColor);
				updateCell(0);
			}
		}
	}
	
	public void updateCell(int id) {
		mCellLayout.removeAllViews();
		
		Area area = mAddressCache.getArea(id);
		List<Area.Cell> cells = area.getCells();
		LinearLayout childs = null;
		// For example 7 cells pad to 7 + (3 - 1) % 3 = 9 slots in three rows, 6 stay 6, and 0
		// builds no rows.
		int count = cells.size();
		// pad the cells so every row holds three items
		count = count + (3 - count % 3) % 3;
		
		for(int i = 0; i < count; i++) {
			Area.Cell c = null;
			if(cells.size() > i) {
				c = cells.get(i);
			}
			// Each third slot starts a new horizontal row followed by a 1dp white line in the
			// outer layout; every other slot gets a 1dp white vertical divider before its item.
			if(i % 3 == 0) {
				childs = new LinearLayout(getContext());
				childs.setOrientation(LinearLayout.HORIZONTAL);
				mCellLayout.addView(childs);
				View line = new View(getContext());
				line.setBackgroundColor(Color.WHITE);
				mCellLayout.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, mDensity.dip2px(1));
			} else {
				View line = new View(getContext());
				line.setBackgroundColor(Color.WHITE);
				childs.addView(line, mDensity.dip2px(1), ViewGroup.LayoutParams.MATCH_PARENT);
			}
			TextView v = new TextView(getContext());
			
			// Padding slots stay blank with no tag or listener, so they never reach
			// mCellClickListener's null check.
			if(c != null) {
				v.setId(i);
				v.setTag(c.getName());
				v.setOnClickListener(mCellClickListener);
				v.setGravity(Gravity.CENTER);
				v.setText(c.getName());
				
				int padding = mDensity.dip2px(15);
				v.setPadding(padding, padding, padding, padding);
			}
			
			// Weight 1 on every slot, blank ones included, keeps the three columns the same width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			childs.addView(v, params);
		}
	}
	
	private View.OnClickListener mCellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCell = (String)v.getTag();
			if(mCell != null) {
				// The stored address is a fixed prefix followed by the selected area and cell
				// names.
				mAddressCache.getLocation().setAddress("广州市番禺区广东工业大学(大学城校区)" + mArea + mCell);
				Activity a = (Activity)getContext();
				Pager pager = (Pager)a.findViewById(Res.pager.id);
				pager.scrollToScreen(0);
			}
		}
	};
}
