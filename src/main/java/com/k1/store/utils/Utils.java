/*
 * Application-wide static helpers. initApplication runs once at startup. It first reads the
 * device's ANDROID_ID and the app's versionCode into the static fields that getAndroidID and
 * getVersion return. It then starts the crash handler, network info, local and login caches, an
 * address request and a delayed alarm. The other methods stand alone: they build Android intents
 * to install an APK, dial a number or share; parse a colour string; read a JSON value without
 * throwing; find the current process name; and hand out one shared drawing filter.
 */
package com.k1.store.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.k1.store.AlarmReceiver;
import com.k1.store.CrashHandler;
import com.k1.store.cache.AddressInfoCache;
import com.k1.store.cache.LoginCache;

import java.io.File;

import org.json.JSONObject;

public class Utils {
	
	/**
	 * These placeholders stay when the ID comes back empty or the package lookup fails, so neither
	 * getter returns null.
	 */
	private static String sAndroidID = "unknow_android_id";
	private static String sVersion = "unknow_version";
	
	public static void initApplication(Context context) {
		
		// Device ID and version are filled in before any other component below is started.
		Utils.initDevices(context);
		
		CrashHandler handler = CrashHandler.getInstance();
		handler.init(context);
		
		NetUtils.getInstence().setNetworkInfo(context);
		
		LocalUtils.newInstence(context);
		AddressInfoCache.getInstence().requestAddress();
		LoginCache.getInstence(context);
		
		//1s后运行
		AlarmReceiver.alarm(context, System.currentTimeMillis() + 1000);
	}
	
	public static PaintFlagsDrawFilter sFilter;

	private static void initDevices(Context context) {
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(android_id)) {
			sAndroidID =android_id;
		}
		
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sVersion = String.valueOf(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			
		}
	}
	

	public static String getAndroidID() {
		return sAndroidID;
	}
	
	public static String getVersion() {
		return sVersion;
	}
	
	public static PaintFlagsDrawFilter getDrawFilter(){
		// Created on the first call and then shared by every caller. It clears no flags (0) and
		// adds anti-aliasing plus bitmap filtering.
		if(sFilter == null){
			sFilter = new PaintFlagsDrawFilter(0,
	                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}
		return sFilter;
	}
	
	/**
	 * Expects one leading character, then two hex alpha digits, then the colour digits. For
	 * example "#80FF0000" gives alpha 0x80 and colour 0xFF0000, returned as 0x80FF0000.
	 */
	public static int string2Color(String color) {
		String alphaString = color.substring(1, 3);
		String colorString = color.substring(3, color.length());
		int colorInt = Integer.parseInt(colorString, 16);
		int alphaInt = Integer.parseInt(alphaString, 16);
		return alphaInt << 24 | colorInt;
	}
	
	public static void installApk(Context context,String apk) {
		Uri uri = Uri.fromFile(new File(apk));
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(it);
	}
	
	/**
	 * @param json
	 * @param key
	 * @return 如果key，json取不到值的话，就返回null
	 */
	public static String tryTogetValueFromJson(JSONObject json, String key) {
		// A null json object also lands in the catch, so callers get null rather than an
		// exception.
		String s = null;
		try {
			s = json.getString(key);
		} catch (Exception e) {
			// ignore
		}
		return s;
	}
	
	public static void call(Context context, String call) {
		Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call));
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
	
	public static void share(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("sdcard/icon.png")));
		intent.putExtra(Intent.EXTRA_SUBJECT, "好友推荐");
		intent.putExtra(Intent.EXTRA_TEXT, "www.shop.example");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, "text"));
	}

	public static String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();

		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Returns the name of the running process whose pid matches this process, or null when no
		// entry matches.
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {

				return appProcess.processName;
			}
		}
		return null;
	}
}
