/*
 * ViewPager that shows one GoodsListView per goods list of the current store, built through
 * HomePagerAdapter. Reflection replaces ViewPager's private scroller so that every page scroll
 * lasts 400 ms; if the field can't be reached, the default scroller stays. Pages are found by the
 * id position+1000 that the adapter assigns, which lets callers reach the visible list to update
 * or scroll it.
 */
package com.k1.store.page.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Scroller;

import com.k1.store.cache.StoreCache;
import com.k1.store.obj.Cate;

import java.lang.reflect.Field;

public class HomePager extends ViewPager {
	private StoreCache mGoodsCache;
	private HomePagerAdapter mAdapter;
	public HomePager(Context context) {
		super(context);
		init();
	}
	private void init() {
		//修改滑动速度 
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			// The requested duration is ignored; startScroll always uses 400 ms.
			Scroller scroller = new Scroller(getContext()){
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					//固定滑动时长
					super.startScroll(startX, startY, dx, dy, 400);
				}
			}; 
			mScroller.set(this, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException
				| IllegalAccessException e) {}
		
		mGoodsCache = StoreCache.getInstence();
		mAdapter = new HomePagerAdapter();
		mAdapter.setGoodsList(mGoodsCache.getStore().getAllGoodsList());
		setAdapter(mAdapter);
	}

	public void notifyDateChanged(){
		//这里换了个new HomePagerAdapter 对象来更新ui界面
		mAdapter = new HomePagerAdapter();
		mAdapter.setGoodsList(mGoodsCache.getStore().getAllGoodsList());
		setAdapter(mAdapter);
	} 
	
	
	
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		// Both overloads refresh the newly selected list after the switch.
		updateCurrentGoodsListView();
	}
	
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
		updateCurrentGoodsListView();
	}

	public void updateCurrentGoodsListView(){
		//更新商品类别滚动状态
		final GoodsListView current = getCurrentGoodsListView();
		if(current!=null){
			current.update();
		} 
	}
	
	public GoodsListView getCurrentGoodsListView(){
		int index = getCurrentItem();
		//页面条目ID从1000开始
		final int id = index+1000;
		return (GoodsListView) findViewById(id);
	} 
	
	/**
	 * 滑动到指定小分类组
	 * @param cate
	 */
	public void scrollToChildCate(Cate cate) {
		GoodsListView gv = getCurrentGoodsListView();
		gv.scrollToCate(cate);
	}
	
	/**
	 * listview滚动顶部
	 * @return
	 */
	public boolean isListViewReachTopEdge(){
		// Stays false when no list view is found for the current page.
		boolean result = false;
		GoodsListView listview = getCurrentGoodsListView();
		if(listview!=null){
			// At the top only when the first row is shown and its top is at 0; a list with no
			// row laid out has no first child.
			if(listview.getFirstVisiblePosition() == 0){
				View topChildView = listview.getChildAt(0);
				result = topChildView != null && topChildView.getTop() == 0;
			}
		}
		return result;
	}

}
