/*
 * Stages a new order, sends it and related order requests to the server, and sorts the user's
 * orders into current and history groups. saveOrderInfo must be called before getNewOrder.
 * getNewOrder merges the staged location, cart and order JSON with store and device details and
 * posts a "newOrder" request. On reply, the order uid and o_sn are kept and the stored listener is
 * told whether the status was "1". putMyOrder fills the order groups and clean empties them. The
 * delete and check methods each post one request to the caller's callback.
 */
package com.k1.store.cache;

import android.content.Context;
import android.text.TextUtils;

import com.k1.store.net.HttpRequest;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.net.RequestCallback;
import com.k1.store.obj.Order;
import com.k1.store.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import k1.frame.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCache implements RequestCallback {
	/**
	 * 待提交的新订单
	 */
	private NewOrder mNewOrder;

	/**
	 * 我的订单
	 */
	private List<Order> mAllOrders = new ArrayList<Order>();
	/**
	 * Filled together with mAllOrders by putMyOrder. History takes status "-1" or isSuccess "4",
	 * and the new list takes the rest.
	 */
	private List<Order> mNewOrders = new ArrayList<Order>();
	private List<Order> mHistoryOrders = new ArrayList<Order>();

	/**
	 * Only the listener from the latest getNewOrder call hears the reply; an earlier listener is
	 * replaced.
	 */
	private LoadCompleteListener mLoadCompleteListener;
	private String mOrderUid;
	private String mOrderNumber;
	public static OrderCache sCache;

	public static OrderCache getInstence(Context context) {
		if (null == sCache)
			sCache = new OrderCache(context);
		return sCache;
	}

	public OrderCache(Context context) {

	}

	public void saveOrderInfo(JSONObject locationJson,
			JSONArray cartJson, JSONObject orderJson) {
		mNewOrder = new NewOrder(locationJson, cartJson, orderJson);
	}

	public JSONObject getNewOrder(LoadCompleteListener l, StoreCache.Store store) {
		return getNewOrder(l, store, null);
	}

	public JSONObject getNewOrder(LoadCompleteListener l, StoreCache.Store store, String uid) {
		mLoadCompleteListener = l;
		JSONObject newOrder = null;
		// With nothing staged, no request is sent and null is returned, but the listener is still
		// stored.
		if (null == mNewOrder) {
		} else {
			newOrder = new JSONObject();
			try {
				newOrder.put("location", mNewOrder.getLocationJson());
				newOrder.put("cart", mNewOrder.getCartJson());
				// These puts change the staged order JSON itself, so the uid and store fields stay
				// on it for later calls.
				if (!TextUtils.isEmpty(uid)) {
					mNewOrder.getOrderJson().put("uid", uid);
				}
				if (null != store) {
					mNewOrder.getOrderJson().put("province", store.getInfo().getProvince());
					mNewOrder.getOrderJson().put("city", store.getInfo().getCity());
					mNewOrder.getOrderJson().put("district", store.getInfo().getDistrict());
					mNewOrder.getOrderJson().put("university",
							store.getInfo().getUniversity());
				}
				newOrder.put("order", mNewOrder.getOrderJson());
				newOrder.put("device", mNewOrder.getDevicesJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtils.d("new order : " + newOrder);
			// The JSON is returned as soon as the request is handed off; the outcome arrives later
			// through callback.
			new HttpRequest(this).postRequestOnChildThread("newOrder", newOrder);
		}
		return newOrder;
	}

	/**
	 * The caller's callback receives the raw reply, and the returned JSON is only the payload that
	 * was sent.
	 */
	public JSONObject getCheckOrderInfo(JSONArray cartJson, JSONObject orderJson, RequestCallback l) {
		JSONObject temp = new JSONObject();
		try {
			temp.put("cart", cartJson);
			temp.put("order", orderJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpRequest(l).postRequestOnChildThread("checkActivityConditionAndStock", temp);
		return temp;
	}

	public String getOrderUid() {
		return mOrderUid;
	}

	public String getOrderNumber() {
		return mOrderNumber;
	}

	static class NewOrder {
		private JSONObject locationJson;
		private JSONArray cartJson;
		private JSONObject orderJson;

		public NewOrder(JSONObject locationJson, JSONArray cartJson,
				JSONObject orderJson) {
			this.locationJson = locationJson;
			this.cartJson = cartJson;
			this.orderJson = orderJson;
		}

		public JSONObject getLocationJson() {
			return locationJson;
		}

		public JSONArray getCartJson() {
			return cartJson;
		}

		public JSONObject getOrderJson() {
			return orderJson;
		}

		/**
		 * Built fresh from Utils on each send.
		 */
		public JSONObject getDevicesJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("androidID", Utils.getAndroidID());
				json.put("version", Utils.getVersion());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

	}

	@Override
	public void callback(String result) {
		// Reports failure when the result is null or unparseable, or lacks uid, o_sn or status.
		// The uid and number are stored before status is read, so they may be set even when
		// complete stays false.
		boolean complete = false;
		if (null != result) {
			try {
				JSONObject json = new JSONObject(result);
				mOrderUid = json.getString("uid");
				mOrderNumber = json.getString("o_sn");
				if (json.get("status").toString().equals("1"))
					complete = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (null != mLoadCompleteListener)
			mLoadCompleteListener.complete(complete);
	}

	public void putMyOrder(Order o) {
		mAllOrders.add(o);
		LogUtils.d("o : " + o.getJSONObject());
		try {
			String status = o.getStatus();
			String isSuccess = o.getIsSuccess();
			// Both values must be non-null. A null throws, is logged, and leaves the order only in
			// mAllOrders.
			if (status.equals("-1") || isSuccess.equals("4"))
				mHistoryOrders.add(o);
			else
				mNewOrders.add(o);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d("获取订单列表时,分类出错");
		}
	}

	public List<Order> getMyOrders() {
		// Returns a copy, so callers can change the list without touching the cache.
		List<Order> myOrders = new ArrayList<Order>();
		myOrders.addAll(mAllOrders);
		return myOrders;
	}

	public List<Order> getNewOrders() {
		List<Order> myOrders = new ArrayList<Order>();
		myOrders.addAll(mNewOrders);
		return myOrders;

	}

	public List<Order> getHistoryOrders() {
		List<Order> myOrders = new ArrayList<Order>();
		myOrders.addAll(mHistoryOrders);
		return myOrders;
	}

	public void clean() {
		mAllOrders.clear();
		mNewOrders.clear();
		mHistoryOrders.clear();
	}

	/**
	 * 删除订单
	 */
	public void orderDelete(Order o, RequestCallback l) {
		JSONObject orderJson = new JSONObject();
		try {
			orderJson.put("uid", o.getUid());
			orderJson.put("o_sn", o.getOsn());
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpRequest(l).postRequestOnChildThread("orderDelete", orderJson);
	}

	public void ordersDelete(List<Order> os, RequestCallback l) {
		JSONObject orderJson = new JSONObject();
		try {
			StringBuffer sb_order_ids = new StringBuffer();
			StringBuffer sb_order_temp_ids = new StringBuffer();
			for (Order o : os) {
				// Orders with sid "0" go in the temp-ID list, and all others, including a null
				// sid, go in the order-ID list. Each list is comma-joined; for example, oids 3 and
				// 7 give "3,7".
				if (null != o.getSid() && o.getSid().equals("0")) {
					sb_order_temp_ids.append(o.getOid());
					sb_order_temp_ids.append(",");
				} else {
					sb_order_ids.append(o.getOid());
					sb_order_ids.append(",");
				}
			}
			// Drops the trailing comma. An empty group is sent as an empty string.
			if (sb_order_temp_ids.length() > 0)
				sb_order_temp_ids
						.deleteCharAt(sb_order_temp_ids.length() - 1);
			if (sb_order_ids.length() > 0) {
				sb_order_ids.deleteCharAt(sb_order_ids.length() - 1);
			}
			orderJson.put("order_ids", sb_order_ids.toString());
			orderJson.put("order_temp_ids", sb_order_temp_ids.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.d("delete all :" + orderJson);
		new HttpRequest(l).postRequestOnChildThread("orderDeleteBatch", orderJson);
	}

}
