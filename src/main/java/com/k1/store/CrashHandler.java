/*
 * Catches any exception that no thread handles, builds a plain-text report of the time, device,
 * app version, thread name and stack trace, logs it and posts it to the crash URL. Then it passes
 * the exception on to whatever default handler was set before. init must run once so the singleton
 * becomes the default handler. The upload runs on its own thread, and the crashing thread waits
 * for it for a bounded time.
 */
package com.k1.store;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.k1.store.net.HttpConst;
import com.k1.store.utils.Utils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理: 生成崩溃报告(设备信息和异常堆栈)提交到 CRASH_URL, 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/** 等待提交崩溃报告的最长时间 */
	private static final long UPLOAD_TIMEOUT = 5000;

	private static CrashHandler sCrashHandler;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (sCrashHandler == null) {
			sCrashHandler = new CrashHandler();
		}
		return sCrashHandler;
	}

	private CrashHandler() {
	}

	/**
	 * 设为默认的未捕获异常处理器, 保留原来的处理器
	 */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// If init is called a second time, the current default is already this handler, so saving
		// it would make uncaughtException call itself without end.
		if (handler != this) {
			mDefaultHandler = handler;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String report = getReport(thread, ex);
		Log.e("k1", report);
		// Upload runs before the earlier handler is called, so the report can go out before that
		// handler ends the crash; a crash can therefore take up to UPLOAD_TIMEOUT longer.
		upload(report);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}

	private String getReport(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		pw.println("androidID: " + Utils.getAndroidID());
		pw.println("version: " + Utils.getVersion());
		pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL);
		pw.println("android: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
		pw.println("thread: " + thread.getName());
		// The trace follows the header lines in the same writer, causes included, so a single
		// string carries everything.
		ex.printStackTrace(pw);
		pw.close();
		return writer.toString();
	}

	/**
	 * 在新线程中提交(主线程不能访问网络), 最多等待 UPLOAD_TIMEOUT
	 */
	private void upload(final String report) {
		Thread upload = new Thread() {
			@Override
			public void run() {
				try {
					RequestBody body = RequestBody.create(
							MediaType.parse("text/plain; charset=utf-8"), report);
					Request request = new Request.Builder().url(HttpConst.Request.CRASH_URL)
							.post(body).build();
					// The reply is ignored; closing its body frees the connection.
					new OkHttpClient().newCall(request).execute().body().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		upload.start();
		try {
			// Waits at most 5000 ms; a quick upload returns sooner, and a slow one keeps running
			// while the crash goes on.
			upload.join(UPLOAD_TIMEOUT);
		} catch (InterruptedException e) {
		}
	}
}
