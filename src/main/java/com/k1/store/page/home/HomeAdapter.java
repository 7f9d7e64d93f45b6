/*
 * Supplies the home page's four tabs: the pager content (home, cart, order and mine pages) and the
 * bottom tab bar items. The constructor creates all four pages once and gives each the pager
 * background color. getPageItem returns the same instances by index, so a page keeps its state
 * when tabs switch. Swiping between pages is turned off through isSupportScroll.
 */
package com.k1.store.page.home;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;

import com.k1.store.R;
import com.k1.store.utils.Res;

import k1.frame.utils.Density;
import k1.frame.widget.ContentAdapter;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabItem;
import k1.frame.widget.TabItemAdapter;

public class HomeAdapter extends ContentAdapter{  
	private Context mContext;
	private Density mDensity;
	/**
	 * Icon pairs per tab, normal then pressed, in the same order as mTexts and the pages.
	 */
	private int[][] mItemResIds = new int[][]{
			{R.drawable.tab1,R.drawable.tab1_press},
			{R.drawable.tab2,R.drawable.tab2_press},
			{R.drawable.tab3,R.drawable.tab3_press},
			{R.drawable.tab4,R.drawable.tab4_press}
	};
	/**
	 * A two-color pair passed to every TabItem together with its icon pair.
	 */
	private int[] mColors = new int[]{0xff999999,Res.color.k1};
	private String[] mTexts;
	private Home mHome;
	private CartPage mCartPage;
	private OrderPage mOrderPage;
	private MinePage mMinePage;   
	 
	
	public HomeAdapter(Context context){
		mContext = context;
		mDensity = Density.getInstence(context);
		Resources res = context.getResources();
		final int bgcolor = res.getColor(R.color.pager_background);
		mTexts = new String[]{
				res.getString(R.string.home_tab_name),
				res.getString(R.string.cart_tab_name),
				res.getString(R.string.order_tab_name),
				res.getString(R.string.mine_tab_name)
		};

		mHome = new Home(mContext);
		mHome.setBackgroundColor(bgcolor);
		mCartPage = new CartPage(context);
		mCartPage.setBackgroundColor(bgcolor);
		mOrderPage = new OrderPage(context);
		mOrderPage.setBackgroundColor(bgcolor);
		mMinePage = new MinePage(context);
		mMinePage.setBackgroundColor(bgcolor);

	}

	/***************************** Pager Adapter **************************/
	@Override
	public int getCount() {
		return 4;
	}
	@Override
	public PagerAdapter getPagerAdapter() { 
		return new PagerAdapter(){ 
			@Override
			public boolean isSupportScroll() { 
				return false;
			} 
			@Override 
			public View getPageItem(int index) { 
				// Indexes 0 to 3 map to the fixed pages; any other index gets an empty placeholder
				// view.
				return index==0?mHome:index==1?mCartPage:index==2?mOrderPage:index==3?mMinePage:new View(mContext);
			}};
	}

	/***************************** TabItem Adapter **************************/    
	@Override
	public TabItemAdapter getTabItemAdapter() {
		return new TabItemAdapter(){
			@Override
			public int getTabBarHeight() { 
				// 56dip converted to pixels for the device density.
				return mDensity.dip2px(56); 
			}
			@Override
			public int getTabBarGravity() { 
				return Gravity.BOTTOM;
			}
			@Override
			public int getTabBarBackground() {
				return mContext.getResources().getColor(R.color.tabbar_background);
			}

			@Override
			public View getTabItem(int index) {   
				TabItem item = new TabItem(mContext, mItemResIds[index], mTexts[index],mColors);
				// The cart tab gets a fixed id so HomeActivity.updateTabItemCount can find it to
				// set the count.
				if(index == 1){
					item.setId(Res.id.cart_item_id);
				} 
				return item;
			} 
		};
	}
}
