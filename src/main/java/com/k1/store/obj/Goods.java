package com.k1.store.obj;

import android.text.TextUtils;

import org.json.JSONObject;

public class Goods extends JsonObj implements Comparable<Goods> {

	private String mId;
	private String mPid;
	private String mGoodsId;
	private String mGcname;
	private String mGattributeID;
	private String mGoriginalPrice;
	private String mGmeasuringUnit;
	private String mGprice;
	private String mGname;
	private String mGimage;
	private String mGdescribe;
	private String mGcategoryID;
	private String mSalesTotal;
	private String mSalesMonthly;
	private String mSort;
	private String[] mPreviews;

	public Goods(JSONObject json) {
		super(json);
		mId = getValue("id");
		mPid = getValue("pid");
		mGoodsId = getValue("goods_id");
		mGcname = getValue("gc_name");
		mGattributeID = getValue("s_attributeID");
		mGoriginalPrice = getValue("s_originalPrice");
		mGmeasuringUnit = getValue("s_measuringUnit");
		mGprice = getValue("s_price");
		mGname = getValue("s_name");
		mSort = getValue("sort");
		// An empty or missing sort becomes "0" so numeric parsing has a value.
		if(TextUtils.isEmpty(mSort)){
			mSort = "0";
		}
		String images = getValue("s_image");
		// Comma-separated images: the first becomes the main image and the rest become previews.
		if(!TextUtils.isEmpty(images)&&images.contains(",")){
			String[] imageArray = images.split(",");
			if (null != imageArray && imageArray.length > 0) {
				mGimage = imageArray[0];
				// Example: "a,b,c" gives main image "a" and previews ["b","c"].
				mPreviews = new String[imageArray.length - 1];
				for (int i = 0; i < mPreviews.length; i++) {
					mPreviews[i] = imageArray[i + 1];
				}
			}
		}else{
			// Without a comma, previews stay null rather than an empty array.
			mGimage = images;
		}
		mGdescribe = getValue("s_describe");
		mGcategoryID = getValue("s_categoryID");
		mSalesTotal = getValue("sales_total");
		mSalesMonthly = getValue("sales_monthly");
	}

	/**
	 * @return the mId
	 */
	public String getId() {
		return mId;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.mId = id;
	}

	/**
	 * @return the mPid
	 */
	public String getPid() {
		return mPid;
	}

	/**
	 * @param pid
	 *            the pid to set
	 */
	public void setPid(String pid) {
		this.mPid = pid;
	}

	/**
	 * @return the mGoodsId
	 */
	public String getGoodsId() {
		return mGoodsId;
	}

	/**
	 * @param goodsId
	 *            the goodsId to set
	 */
	public void setGoodsId(String goodsId) {
		this.mGoodsId = goodsId;
	}

	/**
	 * @return the mGcname
	 */
	public String getGcname() {
		return mGcname;
	}

	/**
	 * @param gcname
	 *            the gcname to set
	 */
	public void setGcname(String gcname) {
		this.mGcname = gcname;
	}

	/**
	 * @return the mGattributeID
	 */
	public String getGattributeID() {
		return mGattributeID;
	}

	/**
	 * @param gattributeID
	 *            the gattributeID to set
	 */
	public void setGattributeID(String gattributeID) {
		this.mGattributeID = gattributeID;
	}

	/**
	 * @return the mGoriginalPrice
	 */
	public String getGoriginalPrice() {
		return mGoriginalPrice;
	}

	/**
	 * @param goriginalPrice
	 *            the goriginalPrice to set
	 */
	public void setGoriginalPrice(String goriginalPrice) {
		this.mGoriginalPrice = goriginalPrice;
	}

	/**
	 * @return the gmeasuringUnit
	 */
	public String getGmeasuringUnit() {
		return mGmeasuringUnit;
	}

	/**
	 * @param gmeasuringUnit
	 *            the gmeasuringUnit to set
	 */
	public void setGmeasuringUnit(String gmeasuringUnit) {
		this.mGmeasuringUnit = gmeasuringUnit;
	}

	/**
	 * @return the gprice
	 */
	public String getGprice() {
		return mGprice;
	}

	/**
	 * @param gprice
	 *            the gprice to set
	 */
	public void setGprice(String gprice) {
		this.mGprice = gprice;
	}

	/**
	 * @return the gname
	 */
	public String getGname() {
		return mGname;
	}

	/**
	 * @param gname
	 *            the gname to set
	 */
	public void setGname(String gname) {
		this.mGname = gname;
	}

	/**
	 * @return the Gimage
	 */
	public String getGimage() {
		return mGimage;
	}

	/**
	 * @param gimage
	 *            the gimage to set
	 */
	public void setGimage(String gimage) {
		this.mGimage = gimage;
	}

	/**
	 * @return the mPreviews
	 */
	public String[] getPreviews() {
		return mPreviews;
	}

	/**
	 * @return the mGdescribe
	 */
	public String getGdescribe() {
		return mGdescribe;
	}

	/**
	 * @param gdescribe
	 *            the gdescribe to set
	 */
	public void setGdescribe(String gdescribe) {
		this.mGdescribe = gdescribe;
	}

	/**
	 * @return the mGcategoryID
	 */
	public String getGcategoryID() {
		return mGcategoryID;
	}

	/**
	 * @param gcategoryID
	 *            the gcategoryID to set
	 */
	public void setGcategoryID(String gcategoryID) {
		this.mGcategoryID = gcategoryID;
	}

	/**
	 * @return the sales_total
	 */
	public String getSalesTotal() {
		return mSalesTotal;
	}

	/**
	 * @param salesTotal
	 *            the salesTotal to set
	 */
	public void setSalesTotal(String salesTotal) {
		this.mSalesTotal = salesTotal;
	}

	/**
	 * @return the sales_monthly
	 */
	public String getSalesMonthly() {
		return mSalesMonthly;
	}

	/**
	 * @param salesMonthly
	 *            the salesMonthly to set
	 */
	public void setSalesMonthly(String salesMonthly) {
		this.mSalesMonthly = salesMonthly;
	}
	
	public String getSort(){
		return mSort;
	}

	/**
	 * Orders by descending total sales, so higher sellers come first. A missing or non-numeric
	 * total counts as 0.
	 */
	@Override
	public int compareTo(Goods another) {
		Integer lTotal = 0, rTotal = 0;
		try {
			lTotal = Integer.valueOf(getSalesTotal());
		} catch (Exception e) {
		}
		try {
			rTotal = Integer.valueOf(another.getSalesTotal());
		} catch (Exception e) {
		}
		return -lTotal.compareTo(rTotal);
	}

	public String toString() {
		return getGname();
	}
	
}
