/*
 * Tracks whether mobile data or Wi-Fi is connected and tells registered listeners when overall
 * connectivity flips. setNetworkInfo reads both states again from ConnectivityManager. The getters
 * only return the values from the last such call, and both read false before the first one.
 */
package com.k1.store.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import k1.frame.utils.LogUtils;

public class NetUtils {
	
	private static NetUtils sUtils;
	
	public static NetUtils getInstence(){
		if(sUtils == null){
			sUtils = new NetUtils();
		}
		return sUtils;
	}
	
	private boolean mIsMobileConnect;
	private boolean mIsWifiConnect;
	
	private List<NetworkListener> mListenerList = new ArrayList<NetworkListener>();
	
	public interface NetworkListener{
		void netwrokStatusChanged(boolean isConnect);
	}
	
	private NetUtils() {}
	
	public void setNetworkInfo(Context context){
		boolean oldStatus = isConnect();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取当前手机卡的网络连接状态  
		NetworkInfo mobileInfo =  manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 获取当前WiFi网络的状态
		NetworkInfo wifiInfo=  manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mIsMobileConnect = mobileInfo != null && mobileInfo.isConnected();
		mIsWifiConnect = wifiInfo != null && wifiInfo.isConnected();
		LogUtils.d("手机网络连接状态 : "+mIsMobileConnect);
		LogUtils.d("wifi网络连接状态 : "+mIsWifiConnect);
		boolean newStatus = isConnect();
		// Listeners hear only a change in the combined status, so switching from Wi-Fi to mobile
		// while staying connected notifies no one.
		if(oldStatus != newStatus){
			for(NetworkListener l : mListenerList){
				l.netwrokStatusChanged(newStatus);
			}
		}
	}
	
	/**
	 * A listener added twice is kept twice and gets each change twice; removeListener drops one
	 * copy.
	 */
	public void addListener(NetworkListener l){
		if(l != null){
			mListenerList.add(l);
		}
	}
	
	public void removeListener(NetworkListener l){
		if(mListenerList.contains(l)){
			mListenerList.remove(l);
		}
	}
	
	public boolean isConnect(){
		return mIsMobileConnect || mIsWifiConnect;
	}
	
	public boolean isMobileConnect(){
		return mIsMobileConnect;
	}
	
	public boolean isWifiConnect(){
		return mIsWifiConnect;
	}
}
