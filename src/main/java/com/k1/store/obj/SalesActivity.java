/*
 * Holds a sales promotion read from JSON, storing its fields as strings and parsing them to
 * numbers only when read. The typed getters fall back to -1 or 0 on bad input, and timestamps are
 * scaled to millisecond size. isSalesable decides whether the promotion applies to an order total.
 * The nested SalesTips reads an order-price response into totals, a full-minus activity id and tip
 * texts keyed by position.
 */
package com.k1.store.obj;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesActivity extends JsonObj {

	public static final int SALES_TYPE_3 = 3;

	private String type;
	private String name;
	private String title;
	private String enough;
	private String discount;
	private String aid;
	private String start;
	private String end;
	private String image;
	private String num;
	private String receiveNum;

	public SalesActivity(JSONObject json) {
		super(json);
		type = getValue("a_featuresID");
		name = getValue("a_featuresName");
		title = getValue("a_title");
		enough = getValue("a_enoughMoney");
		discount = getValue("a_originalPrice");
		aid = getValue("aid");
		start = getValue("a_validityBegin");
		end = getValue("a_validityEnd");
		num = getValue("a_num");
		receiveNum = getValue("a_receiveNum");
		image = getValue("a_image");
		// Only the first entry of a comma-separated image list is kept; a string without a comma
		// stays whole.
		if(!TextUtils.isEmpty(image)){
			String[] images = image.split(",");
			if (null != images && images.length > 0) {
				image = images[0];
			}
		}
	}
	
	public String getImage(){
		return image;
	}

	public int getType() {
		int type = -1;
		try {
			type = Integer.valueOf(this.type);
		} catch (Exception e) {
		}
		return type;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public float getEnough() {
		return Float.valueOf(enough);
	}

	public float getDiscount() {
		return Float.valueOf(discount);
	}

	/**
	 * An empty start is stored back as "0" and yields 0.
	 */
	public long getStartTime() {
		if(TextUtils.isEmpty(start)){
			start = "0";
		}
		return getRealTime(Long.valueOf(start));
	}

	public long getEndTime() {
		if(TextUtils.isEmpty(end)){
			end = "0";
		}
		return getRealTime(Long.valueOf(end));
	}

	public String getAid() {
		return aid;
	}

	// Scales a timestamp up by tens until it reaches millisecond magnitude
	private long getRealTime(long data) {
		// Stops once the value reaches 1e12. For example, 1400000000 becomes 14000000000, then
		// 140000000000, then 1400000000000. Zero and negative values come back unchanged.
		return data > 0 && data < 1000000000000L ? getRealTime(10 * data) : data;
	}

	public int getNum() {
		int i = 0;
		try {
			i = Integer.valueOf(num);
		} catch (Exception e) {
		}
		return i;
	}

	public int getReceiveNum() {
		int i = 0;
		try {
			i = Integer.valueOf(receiveNum);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * Only type 3 can apply, and it needs payMode 2 and a total at least equal to the enough
	 * amount. With enough 20, a total of 25 gives true and 19.5 gives false. Every other type
	 * returns false.
	 */
	public boolean isSalesable(float total, int payMode) {
		boolean isSalesable = false;
		switch (getType()) {
		case SALES_TYPE_3:
			float e = getEnough();
			isSalesable = payMode == 2 && e <= total;
			break;
		}
		return isSalesable;
	}

	public static class SalesTips extends JsonObj{

		private String total;
		private String finalTotal;
		private JSONArray mActivitys;
		private Map<String, String> tipsMap;

		public SalesTips(JSONObject json) {
			super(json);
			mActivitys = new JSONArray();
			total = getValue("o_total", "0");
			finalTotal = getValue("o_finalTotal", "0");
			// The full-minus id is added to the activity array only when it is present, so the
			// array may stay empty.
			String fullminus = getValue("activity_fullminus_id");
			if(fullminus!=null){
				mActivitys.put(fullminus);
			}
			try {
				JSONArray tips = json.getJSONArray("activity_tips");
				if (null != tips && tips.length() > 0) {
					// The map exists only for a non-empty tips array, and a repeated position
					// overwrites the earlier content. An entry that throws skips all the tips
					// after it.
					tipsMap = new HashMap<String, String>();
					for (int i = 0; i < tips.length(); i++) {
						JSONObject t = tips.getJSONObject(i);
						String p = t.getString("position");
						String c = t.getString("content");
						if (p != null && c != null) {
							tipsMap.put(p, c);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public float getTotal(){
			float f = 0f;
			try {
				f = Float.valueOf(total);
			} catch (Exception e) {
			}
			return f;
		}
		
		public float getFinalTotal(){
			float f = 0f;
			try {
				f = Float.valueOf(finalTotal);
			} catch (Exception e) {
			}
			return f;
		}
		
		public String getPosition(String position){
			return tipsMap==null?null:tipsMap.get(position);
		}
		
		public JSONArray getActivitys() {
			return mActivitys;
		}
	}

}
