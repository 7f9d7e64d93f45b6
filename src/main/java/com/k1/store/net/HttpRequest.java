/*
 * Posts a form to the API URL and returns the reply text, or null on any failure. The static post
 * does the work on the calling thread. The instance methods hand its result to the stored
 * callback, on the current thread, on a new thread, or on one worker thread shared by every
 * instance.
 */
package com.k1.store.net;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 接口请求: 以表单 interface=接口名, param=JSON 提交到 API_URL<br/>
 * 返回的数据交给 RequestCallback, 请求失败(网络异常或非2xx)时为 null
 */
public class HttpRequest {

	private static final OkHttpClient sClient = new OkHttpClient();
	/** postRequestOnSingleThread 共用的工作线程, 用到时才创建 */
	private static ExecutorService sSingleThread;

	private RequestCallback mCallback;

	public HttpRequest(RequestCallback callback) {
		mCallback = callback;
	}

	/**
	 * 在当前线程请求, 返回服务器数据, 失败返回 null
	 */
	public static String post(String interfaceType, JSONObject param) {
		try {
			FormEncodingBuilder form = new FormEncodingBuilder();
			form.add(HttpConst.Request.REQUEST_INTERFACE, interfaceType);
			if (param != null) {
				form.add(HttpConst.Request.REQUEST_PARAM, param.toString());
			}
			Request request = new Request.Builder().url(HttpConst.Request.API_URL)
					.post(form.build()).build();
			Response response = sClient.newCall(request).execute();
			// The body is read before the status is checked, so the connection is released for
			// error replies too.
			String data = response.body().string();
			if (response.isSuccessful()) {
				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 在当前线程请求, 完成后在当前线程回调
	 */
	public void postRequest(String interfaceType, JSONObject param) {
		// The callback is also called on failure, with null.
		mCallback.callback(post(interfaceType, param));
	}

	/**
	 * 在新线程请求并回调
	 */
	public void postRequestOnChildThread(final String interfaceType, final JSONObject param) {
		new Thread() {
			@Override
			public void run() {
				postRequest(interfaceType, param);
			}
		}.start();
	}

	public void postRequestOnSingleThread(String interfaceType) {
		postRequestOnSingleThread(interfaceType, null);
	}

	/**
	 * 在共用的单个工作线程中依次请求并回调
	 */
	public void postRequestOnSingleThread(final String interfaceType, final JSONObject param) {
		// Tasks from every HttpRequest are queued on the same thread and run in order, one at a
		// time.
		getSingleThread().execute(new Runnable() {
			@Override
			public void run() {
				postRequest(interfaceType, param);
			}
		});
	}

	/**
	 * Synchronized, so two first callers on different threads can't create two executors.
	 */
	private static synchronized ExecutorService getSingleThread() {
		if (sSingleThread == null) {
			sSingleThread = Executors.newSingleThreadExecutor();
		}
		return sSingleThread;
	}
}
