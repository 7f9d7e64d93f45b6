package com.k1.store.obj;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order extends JsonObj {

	private String oid;
	private String sid;
	private String uid;
	private String osn;
	private String status;
	private String isHasten;
	private String createTime;
	private String shipTime;
	private String payMode;
	private String payTime;
	private String finishTime;
	private String total;
	private String finalTotal;
	private String remark;
	private String phone;
	private String name;
	private String gender;
	private String address;
	private String sAddress;
	private String isSuccess;
	private String oStatus;
	private boolean selected;
	private Evaluate evaluate;
	private List<Activity> activityList;

	private List<Goods> goodsList = new ArrayList<Order.Goods>();

	private String sPhone;

	public Order(JSONObject json) {
		super(json);
		oid = getValue("id");
		sid = getValue("s_id");
		uid = getValue("u_id");
		osn = getValue("o_sn");
		status = getValue("status");
		isHasten = getValue("isHasten");
		createTime = getValue("create_time");
		shipTime = getValue("ship_time");
		payMode = getValue("pay_mode");
		payTime = getValue("pay_time");
		finishTime = getValue("finish_time");
		total = getValue("o_total");
		finalTotal = getValue("o_finalTotal");
		remark = getValue("remark");
		phone = getValue("l_phone");
		name = getValue("l_name");
		gender = getValue("l_gender");
		address = getValue("o_address");
		isSuccess = getValue("o_isSuccess");
		oStatus = getValue("o_status");
		sAddress = getValue("s_address");
		sPhone = getValue("a_mobile");
		try {
			JSONArray goodsArray = json.getJSONArray("order_service");
			// Reading "order_service" first; if it is absent the fallback key "order_service_temp"
			// is tried instead.
			goodsList = new ArrayList<Order.Goods>();
			for (int i = 0; i < goodsArray.length(); i++) {
				goodsList.add(new Goods(goodsArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// A malformed entry in the first array also lands here, so items already added are
			// kept and the fallback's items are appended after them.
			try {
				JSONArray goodsArray = json.getJSONArray("order_service_temp");
				for (int i = 0; i < goodsArray.length(); i++) {
					goodsList.add(new Goods(goodsArray.getJSONObject(i)));
				}
			} catch (JSONException e2) {
			}
		}
		try {
			// A missing or non-object "evaluation" leaves evaluate null.
			JSONObject eva = (JSONObject) json.get("evaluation");
			evaluate = new Evaluate(eva);
		} catch (Exception e) {
		}
		try {
			JSONArray activityArray = json.getJSONArray("activity");
			for (int i = 0; i < activityArray.length(); i++) {
				Activity a = new Activity((JSONObject) activityArray.get(i));
				// activityList stays null when there is no activity array or it is empty.
				if (activityList == null)
					activityList = new ArrayList<Order.Activity>();
				activityList.add(a);
			}
		} catch (Exception e) {
		}
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * @return the oid
	 */
	public String getOid() {
		return oid;
	}

	/**
	 * @param oid
	 *            the oid to set
	 */
	public void setOid(String oid) {
		this.oid = oid;
	}

	/**
	 * @return the osn
	 */
	public String getOsn() {
		return osn;
	}

	/**
	 * @param osn
	 *            the osn to set
	 */
	public void setOsn(String osn) {
		this.osn = osn;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the isHasten
	 */
	public String getIsHasten() {
		return isHasten;
	}

	/**
	 * @param isHasten
	 *            the isHasten to set
	 */
	public void setIsHasten(String isHasten) {
		this.isHasten = isHasten;
	}

	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the shipTime
	 */
	public String getShipTime() {
		return shipTime;
	}

	/**
	 * @param shipTime
	 *            the shipTime to set
	 */
	public void setShipTime(String shipTime) {
		this.shipTime = shipTime;
	}

	/**
	 * @return the payMode
	 */
	public String getPayMode() {
		return payMode;
	}

	/**
	 * @param payMode
	 *            the payMode to set
	 */
	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	/**
	 * @return the payTime
	 */
	public String getPayTime() {
		return payTime;
	}

	/**
	 * @param payTime
	 *            the payTime to set
	 */
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	/**
	 * @return the finishTime
	 */
	public String getFinishTime() {
		return finishTime;
	}

	/**
	 * @param finishTime
	 *            the finishTime to set
	 */
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	/**
	 * @return the total
	 */
	public String getTotal() {
		return total;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone
	 *            the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * @param gender
	 *            the gender to set
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * @return the isSuccess
	 */
	public String getIsSuccess() {
		return isSuccess;
	}

	public String getoStatus() {
		return oStatus;
	}

	public void setoStatus(String oStatus) {
		this.oStatus = oStatus;
	}

	public String getsAddress() {
		return sAddress;
	}

	public void setsAddress(String sAddress) {
		this.sAddress = sAddress;
	}

	public String getSellerPhone() {
		return sPhone;
	}

	/**
	 * @return the goodsList
	 */
	public List<Goods> getGoodsList() {
		return goodsList;
	}

	/**
	 * @param goodsList
	 *            the goodsList to set
	 */
	public void setGoodsList(List<Goods> goodsList) {
		this.goodsList = goodsList;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return the evaluate
	 */
	public Evaluate getEvaluate() {
		return evaluate;
	}

	/**
	 * @param evaluate
	 *            the evaluate to set
	 */
	public void setEvaluate(Evaluate evaluate) {
		this.evaluate = evaluate;
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected
	 *            the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Inner, non-static class, so it needs an enclosing Order instance to be created.
	 */
	public class Goods extends JsonObj {
		private String image;
		private String name;
		private String goodsid;
		private String count;
		private String price;

		public Goods(JSONObject json) {
			super(json);
			goodsid = getValue("service_id");
			count = getValue("quantity");
			// The price defaults to "0" when missing.
			price = getValue("service_price", "0");
			name = getValue("s_name");
			image = getValue("s_image");
			// Keeps only the first image of a comma-separated list.
			if( image!=null&&image.contains(",")){
				String[] imageArray = image.split(",");
				if(null!=imageArray&&imageArray.length>0)
					image = imageArray[0]; 
			}
			
		}

		public String getGoodsid() {
			return goodsid;
		}

		public String getCount() {
			return count;
		}

		public String getPrice() {
			return price;
		}

		public String getImage() {
			return image;
		}
		
		public String getName() {
			return name;
		}
		
	}

	/**
	 * An empty or "0" final total falls back to the raw total.
	 */
	public String getFinalTotal() {
		return TextUtils.isEmpty(finalTotal) || finalTotal.equals("0") ? getTotal() : finalTotal;
	}

	/**
	 * Expects epoch milliseconds as a string; anything unparsable returns the fallback text.
	 */
	public String getTimeFormat(String time) {
		String result = "未知时间";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
			result = sdf.format(Long.valueOf(time));
		} catch (Exception e) {
		}
		return result;
	}

	public JSONObject getPayJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("o_total", getFinalTotal());
			json.put("u_id", getUid());
			json.put("o_sn", getOsn());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public List<Activity> getActivityList(){
		return activityList;
	}
	
	public class Activity extends JsonObj{

		private String name;
		private String discount;
		
		public Activity(JSONObject json) {
			super(json);
			name = getValue("a_featuresName");
			// The server may send the literal text "null" or "NULL", which is treated as missing.
			if(TextUtils.isEmpty(name)||name.equals("null")||name.equals("NULL")){
				name = getValue("oa_title");
			}
			discount = getValue("discount");
		}
		
		public String getName(){
			return name;
		}
		
		public String getDiscount(){
			return discount;
		}
	}

}
