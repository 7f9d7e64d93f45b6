/*
 * Groups goods by category. A LinkedHashMap from each child Cate to its goods keeps the categories
 * in order, and a flat list keeps every added item for index access. Map keys match by category
 * name, following Cate's equality.
 */
package com.k1.store.obj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoodsList {

	private Map<Cate, List<Goods>> mGoodsMap;
	private List<Goods> mGoodsList;
	private Cate mCate;

	public GoodsList(String search) {
		mGoodsList = new ArrayList<Goods>();
		mGoodsMap = new LinkedHashMap<Cate, List<Goods>>();
	}

	public GoodsList(Cate cate) {
		mCate = cate;
		mGoodsList = new ArrayList<Goods>();
		mGoodsMap = new LinkedHashMap<Cate, List<Goods>>();
		List<Cate> catelist = mCate.getChildsCate();
		for (Cate child : catelist) {
			mGoodsMap.put(child, new ArrayList<Goods>());
		}
	}

	public int getCateSize() {
		return mGoodsMap.size();
	}

	public List<Cate> getAllChildCate() {
		return mCate.getChildsCate();
	}

	/**
	 * Replaces the category's list in the map but appends to the flat list. Adding the same
	 * category twice therefore leaves getSize larger than getAllGoods().size().
	 */
	public void addChildCate(Cate c, List<Goods> list) {
		mGoodsMap.put(c, list);
		mGoodsList.addAll(list);
	}

	public Map<Cate, List<Goods>> getGoosdMap() {
		return mGoodsMap;
	}

	public Goods getGoods(int index) {
		return mGoodsList.get(index);
	}

	/**
	 * Scans the categories in map order and returns the first match, or null if none.
	 */
	public Goods getGoods(String id) {
		for (List<Goods> list : mGoodsMap.values()) {
			for (Goods g : list) {
				if (g.getId().equals(id))
					return g;
			}
		}
		return null;
	}

	public Cate getCate() {
		return mCate;
	}

	public int getSize() {
		return mGoodsList.size();
	}

	public List<Goods> getAllGoods() {
		List<Goods> goodslist = new ArrayList<Goods>();
		for (List<Goods> list : mGoodsMap.values()) {
			goodslist.addAll(list);
		}
		return goodslist;
	}

}
