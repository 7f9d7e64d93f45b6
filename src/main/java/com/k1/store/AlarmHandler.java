/*
 * Fetches the launcher boot page from the server at most about every 8 hours, through one lazily
 * created shared instance. A fetch goes ahead when no request time is stored yet, or when more
 * than 8 hours have passed and the current hour is divisible by 8. Before posting, it appends a
 * formatted timestamp to a "~~~"-joined history string in the "temp" store. On reply, it parses
 * the JSON and records the request time. It then stores the background, image and start and end
 * dates in the "launcher" store, swapping the cached image when the address changes.
 */
package com.k1.store;

import android.content.Context;
import android.text.TextUtils;

import com.k1.store.net.HttpRequest;
import com.k1.store.net.RequestCallback;
import com.k1.store.utils.ImageUtils;
import com.k1.store.utils.LocalUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * ALARM处理器
 *
 */
public class AlarmHandler {

	private static AlarmHandler sAlarmHandler;
	
	public static AlarmHandler getInstence(){
		if(sAlarmHandler == null){
			sAlarmHandler = new AlarmHandler();
		}
		return sAlarmHandler;
	}
	
	private AlarmHandler(){}
	
	/**
	 * 从服务器获取启动数据<br/>
	 * 每次获取的时间会追加记录到本地<br/>
	 * @param context
	 */
	public void loadLauncherData(final Context context){
		// A stored value of 0 counts as a first fetch and skips both checks below.
		long last = LocalUtils.getInstence("launcher").getLong("last_request_time");
		long now = System.currentTimeMillis();
		
		/**
		 * 第一次获取 或 距离上次获取超过8小时且当前小时能被8整除时才获取
		 */
		if(last != 0){
			// The limit is 28,800,000 ms, so a gap of exactly 8 hours still returns.
			if(now - last <= 1000 * 60 * 60 * 8){
				// <=8小时的, return;
				return;
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(now);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			// For example, hour 16 passes and hour 9 returns.
			if(hour % 8 != 0){
				// 达不到获取时间的, return;
				return;
			}
		}
		
		LocalUtils.Local temp = LocalUtils.getInstence("temp");
		String lasttime = temp.getString("last_get_launcher_data_time", "");
		StringBuffer sb = new StringBuffer();
		if(!TextUtils.isEmpty(lasttime)){
			sb.append(lasttime).append("~~~");
		}
		String thistime = new SimpleDateFormat("yyyy-MM-dd,HH点").format(new Date());
		sb.append(thistime);
		temp.putString("last_get_launcher_data_time", sb.toString());
		new HttpRequest(new RequestCallback() {
			
			@Override
			public void callback(String data) {
				LocalUtils.Local local = LocalUtils.getInstence("launcher");
				JSONObject boot;
				try {
					boot = new JSONObject(data);
				} catch (Exception e) {
					// 返回数据无法解析
					return;
				}
				
				/**
				 * 保存 last request time
				 */
				LocalUtils.Local launcher = LocalUtils.getInstence("launcher");
				// This is saved only after the reply parses as JSON, so an unparseable reply
				// leaves the throttle window open for the next call.
				launcher.putLong("last_request_time", System.currentTimeMillis());
				
				try {
					JSONObject page = boot.getJSONObject("bootPage");
					String background = page.getString("backgroundColor");
					String image = page.getString("image");
					// startDate and validDate go through getJsonValue, so a missing date is stored
					// as null, while a missing backgroundColor or image throws into the catch
					// below.
					String start = getJsonValue(page, "startDate");
					String end = getJsonValue(page, "validDate");
					
					String oldImage = local.getString("image");
					if(oldImage != null && oldImage.equals(image)){
						// nothing to do
					}else{
						// 若地址变化, 将本地旧图片删除
						ImageUtils.getInstence(context).delete(oldImage);
						
						// 缓存图片
						ImageUtils.getInstence(context).loadImage(image, ImageUtils.IMAGE_TYPE_FILL, null);
					}
					// 保存数据
					local.putString("background", background);
					local.putString("start_time", start);
					local.putString("end_time", end);
					local.putString("image", image);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure clears all four saved values.
					local.putString("background", null);
					local.putString("start_time", null);
					local.putString("end_time", null);
					local.putString("image", null);
				}
			}
		}).postRequestOnSingleThread("getBootPage");
	}
	
	/**
	 * Returns null instead of throwing when the key is absent or its value can't be read as a
	 * string.
	 */
	private String getJsonValue(JSONObject josn, String key){
		String s = null;
		try {
			s = josn.getString(key);
		} catch (Exception e) {
		}
		return s;
	}
}
