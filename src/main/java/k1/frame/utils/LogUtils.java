package k1.frame.utils;

import android.util.Log;

import com.k1.store.net.HttpRequest;
import com.k1.store.net.RequestCallback;

import org.json.JSONObject;

/**
 * Writes to logcat under the "k1" tag and can also upload a message.
 */
public class LogUtils {

	private static HttpRequest http = new HttpRequest(new RequestCallback() {

		@Override
		public void callback(String data) {
			log("k1", "log server : " + data);
		}
	});

	public static void d(Object log) {
		log("k1", log);
	}

	/**
	 * Logs locally first, then posts the text as {"log": ...}; a null argument is sent as "null".
	 */
	public static void server(Object log) {
		d(log);
		JSONObject json = new JSONObject();
		try {
			json.put("log", String.valueOf(log));
		} catch (Exception e) {
		}
		http.postRequestOnSingleThread("uploadDebugLog", json);
	}

	/**
	 * A null message is logged as the text "null" instead of throwing.
	 */
	private static void log(String tag, Object log) {
		Log.d(tag, log != null ? log.toString() : "null");
	}
}
