/*
 * Pager adapter that creates a GoodsListView for each GoodsList when the pager asks for it. Each
 * view is tagged with its GoodsList and given the id position+1000, which HomePager uses to find
 * the current page. destroyItem finds the view by that tag in order to remove it.
 */
package com.k1.store.page.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.k1.store.obj.GoodsList;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends PagerAdapter{
	private List<GoodsList> mList;
	private List<GoodsListView> mListView = new ArrayList<GoodsListView>();
	
	@Override
	public int getCount() {
		// A list that was never set counts as zero pages.
		return mList==null?0:mList.size();
	}
	
	public void setGoodsList(List<GoodsList> list){
		mList = list;
		notifyDataSetChanged();
	}
	
	public View getView(int index){
		return mListView.get(index);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) { 
		// instantiateItem returns the view itself as the key, so a plain identity check matches
		// them.
		return view==object;
	} 
	
	public GoodsListView getGoodsListView(int index){
		return mListView.get(index);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		GoodsList gl = mList.get(position);
		// Found by the GoodsList tag that instantiateItem set.
		View v = container.findViewWithTag(gl);
		container.removeView(v);
		mListView.remove(v);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GoodsList gl = mList.get(position);
		GoodsListView item = new GoodsListView(container.getContext(),gl);
		item.setTag(gl);
		//页面条目ID从1000开始
		item.setId(position+1000);
		container.addView(item);
		// mListView keeps views in creation order, so getView and getGoodsListView index that
		// order and not pager positions.
		mListView.add(item);
		return item; 
	}
}
