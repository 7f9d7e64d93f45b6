/*
 * Works with files on external storage. It builds the image cache path, writes a stream to a file
 * and decodes it as an image, and deletes files.
 */
package com.k1.store.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {

	/**
	 * 图片缓存目录: sdcard/k1store/image
	 */
	public static String getK1StoreImagePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/k1store/image";
	}

	/**
	 * 将数据流写入 path 并关闭, 再按图片类型解析; 失败返回 null
	 */
	public static Bitmap save(InputStream is, String path, int imageType) {
		File file = new File(path);
		OutputStream os = null;
		boolean saved = false;
		try {
			os = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			// The caller's stream is read to its end and closed in finally, whether the copy works
			// or not.
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(os);
			close(is);
		}
		// A failed copy deletes the partly written file, so no half image stays at path.
		if (!saved) {
			file.delete();
			return null;
		}
		return ImageUtils.decodeImage(file, imageType);
	}

	/**
	 * 删除文件
	 */
	public static void delete(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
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
