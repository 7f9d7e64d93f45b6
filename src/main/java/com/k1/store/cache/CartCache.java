/*
 * Tracks a shopping cart as a map from goods ID to quantity, alongside one JSON line per goods
 * (id, quantity, unit price) ready to send and a running price total. Both maps keep insertion
 * order, so index lookups and the JSON array follow the order in which goods were first added. put
 * and remove keep the two maps and the total in step.
 */
package com.k1.store.cache;

import com.k1.store.obj.Goods;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartCache {

	private Map<String, Integer> mCartCache;
	private float mTotal = 0f;
	private Map<String, JSONObject> mCartJsonMap;

	public CartCache() {
		mCartCache = new LinkedHashMap<String, Integer>();
		mCartJsonMap = new LinkedHashMap<String, JSONObject>();
	}

	public void put(Goods goods) {
		String goodsID = goods.getId();
		// Parses the price text on every add. A non-numeric price throws NumberFormatException
		// before any state changes.
		float gprice = Float.valueOf(goods.getGprice());
		mTotal += gprice;
		if (mCartCache.containsKey(goodsID))
			mCartCache.put(goodsID, mCartCache.get(goodsID) + 1);
		else
			mCartCache.put(goodsID, 1);
		// Rebuilt each time so the quantity matches the count just stored; for example, a second
		// add of the same goods gives quantity 2.
		JSONObject json = new JSONObject();
		try {
			json.put("id", goodsID);
			json.put("quantity", mCartCache.get(goodsID));
			json.put("price", gprice);
		} catch (JSONException e) {
		}
		mCartJsonMap.put(goodsID, json);
	}

	public int getAllCount() {
		Set<Map.Entry<String, Integer>> keySet = mCartCache.entrySet();
		int count = 0;
		for (Map.Entry<String, Integer> entry : keySet) {
			int value = entry.getValue();
			count += value;
		}
		return count;
	}

	/**
	 * Returns null, not an empty array, for an empty cart.
	 */
	public JSONArray getCartJson() {
		if (getGoodsCount() <= 0)
			return null;
		JSONArray array = new JSONArray();
		Set<Map.Entry<String, JSONObject>> keySet = mCartJsonMap.entrySet();
		for (Map.Entry<String, JSONObject> entry : keySet) {
			array.put(entry.getValue());
		}
		return array;
	}

	public int getGoodsCount() {
		return mCartCache.size();
	}

	public String getGoodsId(int index) {
		// Copies every key on each call, so looping over all indexes costs time quadratic in the
		// number of distinct goods.
		List<String> keyset = new ArrayList<String>(mCartCache.keySet());
		return keyset.get(index);
	}

	public int get(String goodsId) {
		if (mCartCache.containsKey(goodsId))
			return mCartCache.get(goodsId);
		return 0;
	}

	public float getTotal() {
		return mTotal;
	}

	public void remove(Goods goods) {
		String goodsID = goods.getId();
		if (mCartCache.containsKey(goodsID)) {
			int count = mCartCache.get(goodsID);
			// At quantity 1 the goods is dropped from both maps. A higher count is only lowered,
			// and its JSON line is rebuilt.
			count = count >= 1 ? count - 1 : count;
			float gprice = Float.valueOf(goods.getGprice());
			if (count == 0) {
				mCartCache.remove(goodsID);
				mCartJsonMap.remove(goodsID);
			} else {
				mCartCache.put(goodsID, count);
				JSONObject json = new JSONObject();
				try {
					json.put("id", goodsID);
					json.put("quantity", mCartCache.get(goodsID));
					json.put("price", gprice);
				} catch (JSONException e) {
				}
				mCartJsonMap.put(goodsID, json);
			}
			// The total drops by the passed goods' price only when its ID is in the cart, so
			// removing absent goods changes nothing.
			mTotal -= gprice;
		}
	}

	public void clean() {
		mCartCache.clear();
		mCartJsonMap.clear();
		mTotal = 0f;
	}
}
