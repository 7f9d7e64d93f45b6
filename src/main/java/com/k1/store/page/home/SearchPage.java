/*
 * Full-screen white search overlay. With an empty query it shows a grid of up to 18 suggested
 * words, in rows of three, from the store's child category names or else a resource array; tapping
 * one passes it to the parent Home's setSearchText. A non-empty query hides the grid and asks the
 * store to search, and the results go into one GoodsListView created on the first result. mText
 * holds the current query so that results for an older or cleared query are dropped. hide() clears
 * the query, fades the page out if shown, and closes the soft keyboard.
 */
package com.k1.store.page.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.cache.StoreCache;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.obj.Cate;
import com.k1.store.obj.GoodsList;

import java.util.ArrayList;
import java.util.List;

import k1.frame.utils.Density;

public class SearchPage extends FrameLayout {
	
	/**
	 * True only between show() and the next hide(); hide() plays the fade-out only when this is
	 * set.
	 */
	private boolean isShow	= false;
	private Handler mHandler	= new Handler();
	private Density mDensity;
	private StoreCache mStoreCache;
	private GoodsList mGoodsList;
	private LinearLayout mFrequentlyLayout;
	private GoodsListView mGoodsListView;
	private LinearLayout mLinearLayout;
	private String mText;
	
	public SearchPage(Context context) {
		super(context);
		
		mDensity	= Density.getInstence(context);
		mStoreCache	= StoreCache.getInstence();
		// Initial list that later search results replace.
		mGoodsList = new GoodsList("search");

		setBackgroundColor(Color.WHITE);
		addChildViews(context);
		// Starts hidden; since isShow is still false, no fade-out plays here.
		hide();
	}
	
	private void addChildViews(Context context) {
		mLinearLayout = new LinearLayout(context);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mLinearLayout,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}


	public boolean isSearchViewShow() {
		return isShow;
	}
	
	public void showSearchText(String text) {
		
	}
	
	public void search(final String text) {
		mText = text;
		// A null or empty query shows the word grid instead of searching.
		if(TextUtils.isEmpty(text)) showFrequently();
		else{
			hideFrequently();
			mStoreCache.getStore().search(text, new LoadCompleteListener() {
				public void complete(final Object obj) {
					// Results arrive off the main thread and are added through the handler; a null
					// or non-GoodsList result is ignored, and so is one for a query the user has
					// since changed or cleared.
					if(obj != null && obj instanceof GoodsList) {
						mHandler.post(new Runnable() {
							public void run() {
								if(text.equals(mText)) {
									mGoodsList = (GoodsList)obj;
									addGoodsListView();
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Refreshes the list view with the latest results; does nothing before the first result has
	 * created it.
	 */
	public void updateSearchList() {
		if(mGoodsListView != null) {
			mGoodsListView.update(mGoodsList);
		}
	}
	
	private void addGoodsListView() {
		// The list view is created once and reused for later results.
		if(mGoodsListView == null) {
			mGoodsListView = new GoodsListView(getContext(),mGoodsList);
			mLinearLayout.addView(mGoodsListView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		}
		mGoodsListView.update(mGoodsList);
		
		// Hides the word grid again in case show() put it up while this search was running.
		if(mGoodsList != null && mGoodsList.getSize() != 0) {
			hideFrequently();
		}
	}
	
	public void show() {
		isShow	= true;
		setVisibility(View.VISIBLE);
		
		AlphaAnimation animation	= new AlphaAnimation(0, 1);
		animation.setDuration(150L);
		startAnimation(animation);
		showFrequently();
	}
	
	public void hide() {
		setVisibility(View.GONE);
		// The query is cleared with the page (TopBar.reset clears the box unheard), so a late
		// result is dropped.
		mText = null;
		
		if(isShow) {
			isShow	= false;
			
			AlphaAnimation animation	= new AlphaAnimation(1, 0);
			animation.setDuration(150L);
			startAnimation(animation);
		}
		// Precondition: the context must be an Activity, since its decor view's window token is
		// used to hide the keyboard.
		InputMethodManager imm	= (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null) imm.hideSoftInputFromWindow(((Activity)getContext()).getWindow().getDecorView().getWindowToken(), 0);
	}
	
	private View.OnClickListener mFrequentlyOnClickListener	= new View.OnClickListener() {
		public void onClick(View v) {
			String text	= (String) v.getTag();
			// Precondition: the parent must be a Home, or the cast throws.
			Home home	= (Home)SearchPage.this.getParent();
			if(home != null) home.setSearchText(text);
		}
	};
	
	private void showFrequently() {
		// The grid is built on the first call only; later calls just make it visible again.
		if(mFrequentlyLayout == null) {
			mFrequentlyLayout	= new LinearLayout(getContext());
			mFrequentlyLayout.setOrientation(LinearLayout.VERTICAL);
			mLinearLayout.addView(mFrequentlyLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			// Collects the child category names of every goods list in the store.
			List<GoodsList> goodslist = StoreCache.getInstence().getStore().getAllGoodsList();
			List<String> list = new ArrayList<String>();
			if(goodslist != null && goodslist.size() > 0) {
				for(GoodsList gl : goodslist) {
					List<Cate> catelist = gl.getAllChildCate();
					for(Cate c : catelist) {
						list.add(c.getCate());
					}
				}
			}
			
			// Falls back to the resource word list when the store has no categories yet.
			if(list.size() == 0) {
				String[] array	= getResources().getStringArray(R.array.frequently_search);
				for(String cate : array) list.add(cate);
			}
			
			LinearLayout row	= null;
			// Pads to whole rows: 7 words give length 7 and size (7+2)/3*3 = 9, so three rows
			// whose last two cells are blank; more than 18 words are cut to 18.
			int length	= list.size() > 18 ? 18 : list.size();
			// pad up to full rows of three
			int size	= (length + 2) / 3 * 3;
			for(int i=0;i<size;i++) {
				if(i % 3 == 0) {
					row	= new LinearLayout(getContext());
					mFrequentlyLayout.addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}
				
				// Equal weight gives every cell, word or blank, a third of the row.
				LinearLayout.LayoutParams params	= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
				params.leftMargin	= mDensity.dip2px(10);
				params.rightMargin	= params.leftMargin;
				params.topMargin	= mDensity.dip2px(12);
				
				if(i < length) {
					String str	= list.get(i);
					TextView tv	= new TextView(getContext());
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					tv.setTextColor(Color.WHITE);
					int padding	= mDensity.dip2px(5);
					tv.setPadding(padding * 2, padding, padding * 2, padding);
					tv.setOnClickListener(mFrequentlyOnClickListener);
					tv.setGravity(Gravity.CENTER);
					tv.setText(str);
					// The tag carries the word that the click listener reads back.
					tv.setTag(str);
					row.addView(tv, params);
					tv.setBackgroundResource(R.drawable.background_frequently_world);
				}else row.addView(new View(getContext()), params);
			}
		}
		mFrequentlyLayout.setVisibility(View.VISIBLE);
	}

	private void hideFrequently() {
		if(mFrequentlyLayout != null) mFrequentlyLayout.setVisibility(View.GONE);
	}
	
	public boolean isShow() {
		return isShow;
	}
	
	/**
	 * Consumes every touch so nothing behind the page reacts while it is shown.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
}
