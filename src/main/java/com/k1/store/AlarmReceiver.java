package com.k1.store;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * 定时任务interface
 *
 */
public class AlarmReceiver extends BroadcastReceiver{
	public static final String ACTION = "com.k1.action.ALARM";
	public static final int REQUEST_COLDE = 0x123456;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		AlarmHandler.getInstence().loadLauncherData(context.getApplicationContext());
		
		// 自动重复
		autoAlarm(context);
	}
	
	public static void autoAlarm(Context context) {
		// Debug builds repeat hourly; other builds repeat about every 24 hours, on an hour that
		// AlarmHandler lets fetch (0, 8 or 16).
		long interval = 1000 * 60 * 60;
		if(!BuildConfig.DEBUG){
			
			// 联网时段:小于24, 整除8
			interval = 1000 * 60 * 60 * 24;
		}
		
		// Each firing schedules only the next single alarm, so repetition depends on onReceive
		// calling this again.
		long time = System.currentTimeMillis() + interval;
		if(!BuildConfig.DEBUG){
			// Moved back to the last hour divisible by 8, where AlarmHandler's hour check lets it
			// fetch.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) / 8 * 8);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			time = c.getTimeInMillis();
		}
		alarm(context, time);
	}

	public static void alarm(Context context, long time) {
		Intent intent = new Intent(AlarmReceiver.ACTION);
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);// 包含暂停的包
		PendingIntent sender = PendingIntent.getBroadcast(context, REQUEST_COLDE, intent, 0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The same request code and action identify one pending alarm, which is replaced rather
		// than duplicated.
		alarm.cancel(sender);// 取消已存在的任务
		alarm.set(AlarmManager.RTC_WAKEUP, time, sender);// 再添加任务
	}
}
