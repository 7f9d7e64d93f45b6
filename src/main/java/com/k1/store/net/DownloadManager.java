/*
 * Downloads over HTTP GET with one shared client. downloadFile hands the caller a raw stream, and
 * download copies the body to a file on the calling thread. While it copies, download reports
 * progress to an optional observer, and at the end it reports either finish or error.
 */
package com.k1.store.net;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件下载
 */
public class DownloadManager {

	/**
	 * 下载进度、完成和失败的通知, 在下载线程中调用
	 */
	public interface DownloadObserver {
		/** 下载进度 0-100 */
		void changed(int percent);

		void finish(String path);

		void error();
	}

	private static final OkHttpClient sClient = new OkHttpClient();

	/**
	 * 下载文件(图片), 返回数据流, 由调用者关闭; 失败返回 null
	 */
	public static InputStream downloadFile(String url) {
		try {
			Response response = get(url);
			// On success the stream is returned open and the caller owns it; any other status
			// closes the body here and returns null.
			if (response.isSuccessful()) {
				return response.body().byteStream();
			}
			response.body().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 下载文件保存到 path, 下载完成前不返回
	 */
	public static void download(String url, String path, DownloadObserver observer) {
		InputStream is = null;
		OutputStream os = null;
		boolean ok = false;
		try {
			Response response = get(url);
			ResponseBody body = response.body();
			is = body.byteStream();
			// The stream is taken before the status check, so the finally block closes it even
			// when the server answers with an error code.
			if (!response.isSuccessful()) {
				throw new IOException("download " + url + " : " + response.code());
			}
			// This is -1 when the server sends no length, which turns progress reports off.
			long total = body.contentLength();
			os = new FileOutputStream(path);
			byte[] buffer = new byte[8192];
			long count = 0;
			int last = -1;
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
				count += len;
				// 不知道文件大小时不通知进度
				if (total > 0 && observer != null) {
					// For example, count 4096 of total 8192 gives 50; last stops a repeat call
					// when several reads round to the same percent.
					int percent = (int) (count * 100 / total);
					if (percent != last) {
						last = percent;
						observer.changed(percent);
					}
				}
			}
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(is);
			close(os);
		}
		// Called only after both streams are closed, on the calling thread, with exactly one of
		// finish or error.
		if (observer != null) {
			if (ok) {
				observer.finish(path);
			} else {
				observer.error();
			}
		}
	}

	private static Response get(String url) throws IOException {
		return sClient.newCall(new Request.Builder().url(url).build()).execute();
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
