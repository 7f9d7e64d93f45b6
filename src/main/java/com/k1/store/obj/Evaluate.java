/*
 * Wraps one order evaluation from JSON, keeping the comment, level and reply as strings. It also
 * keeps the goods names from the great list.
 */
package com.k1.store.obj;

import com.k1.store.net.HttpConst;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单评价
 */
public class Evaluate extends JsonObj {

	private String mComment;
	private String mLevel;
	private String mReply;
	/** 好评的商品名称 */
	private List<String> mGreatList = new ArrayList<String>();

	public Evaluate(JSONObject json) {
		super(json);
		mComment = getValue(HttpConst.OrderDetail.Evaluate.COMMENT);
		mLevel = getValue(HttpConst.OrderDetail.Evaluate.LEVEL);
		mReply = getValue(HttpConst.OrderDetail.Evaluate.REPLY);
		// A missing great list leaves the list empty; an item without a name stops the loop but
		// keeps the names read before it.
		try {
			JSONArray great = json.getJSONArray(HttpConst.OrderDetail.Evaluate.GREAT_LIST);
			for (int i = 0; i < great.length(); i++) {
				mGreatList.add(great.getJSONObject(i).getString(HttpConst.OrderDetail.Evaluate.GOODS_NAME));
			}
		} catch (Exception e) {
		}
	}

	public String getComment() {
		return mComment;
	}

	/**
	 * 评分 1-5
	 */
	public String getLevel() {
		return mLevel;
	}

	public String getReply() {
		return mReply;
	}

	public List<String> getGreatList() {
		return mGreatList;
	}
}
