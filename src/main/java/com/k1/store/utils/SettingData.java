/*
 * Wraps a LocalUtils store named "setting_data" for string settings. create must run before
 * getInstence, which otherwise returns null; later create calls return the first instance.
 */
package com.k1.store.utils;

import android.content.Context;

public class SettingData {
	
	private static SettingData sSettingData;
	
	public static SettingData create(Context context){
		if(sSettingData == null){
			sSettingData = new SettingData(context);
		}
		return sSettingData;
	}
	public static SettingData getInstence(){
		return sSettingData;
	}
	private LocalUtils.Local mSetting;
	
	private SettingData(Context context) {
		mSetting = LocalUtils.getInstence("setting_data");
	}
	
	public void setString(String key, String value){
		mSetting.putString(key, value);
	}
	
	public String getString(String key){
		return mSetting.getString(key);
	}
}
