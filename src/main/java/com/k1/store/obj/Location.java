package com.k1.store.obj;

import android.text.TextUtils;

public class Location {
	
	public static final String BASE_ADDRESS = "广州市番禺区广东工业大学(大学城校区)";
	public static final String BOY = "帅锅";
	public static final String GIRL = "妹纸";
	
	/**
	 * Getters for phone, subPhone and name return "" instead of null.
	 */
	private String phone;
	private String subPhone;
	private String name;
	private String gender = BOY;
	private String address;
	private String room;
	private String lat,lon;
	private String ciry;
	
	public void setLat(String lat){
		this.lat = lat;
	}
	
	public void setLon(String lon){
		this.lon = lon;
	}
	
	public String getLat(){
		return lat;
	}
	
	public String getLon(){
		return lon;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name==null?"":name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone==null?"":phone;
	}

	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getSubPhone() {
		return subPhone==null?"":subPhone;
	}
	
	public void setSubPhone(String phone) {
		this.subPhone = phone;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the room
	 */
	public String getRoom() {
		return room;
	}

	/**
	 * @param room the room to set
	 */
	public void setRoom(String room) {
		this.room = room;
	}
	
	public void setGender(String gender){
		// An empty gender falls back to BOY.
		this.gender = TextUtils.isEmpty(gender)?BOY:gender;
	}

	/**
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}
	
	public String getGenderCode(){
		// Only GIRL maps to "2"; any other value, including null, maps to "1".
		return gender!=null&&gender.equals(GIRL)?"2":"1";
	}

	/**
	 * @return the ciry
	 */
	public String getCiry() {
		return ciry;
	}

	/**
	 * @param ciry the ciry to set
	 */
	public void setCiry(String ciry) {
		this.ciry = ciry;
	}
	
	/**
	 * Returns null unless both phone and address are set.
	 */
	public String getLocation(){
		if(TextUtils.isEmpty(phone)||TextUtils.isEmpty(address)){
			return null;
		}
		// Example: phone "123", subPhone "456" gives "123(456)".
		String _phone = TextUtils.isEmpty(subPhone)?phone:(new StringBuilder(phone).append("(")
				.append(subPhone).append(")").toString());
		String _name = name==null?"":name;
		String _room = TextUtils.isEmpty(room)?"":("-"+room+"号");
		// Layout is name, gender and phone on one line, then address with an optional room suffix.
		return new StringBuilder(_name).append("  ").append(gender).append("  ")
				.append(_phone).append("\n")
				.append(address).append(_room).toString();
	}
}
