/*
 * Keeps item images in an in-memory LRU cache backed by jpg files in one image folder, and
 * downloads from the image server when both miss. One shared instance is made from the first
 * context passed in. Synchronous callers use getLocalImage, loadImage(id, type) or
 * loadImageFromServer. The listener form of loadImage registers callbacks per id and downloads on
 * a two-thread pool, and loadImageFromServer fires them through callback once the image is saved
 * and cached. Decoding shrinks images by powers of two toward the sizes in TYPEMAP.
 */
package com.k1.store.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.k1.store.net.DownloadManager;
import com.k1.store.net.HttpConst;
import com.k1.store.net.LoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageUtils {

	private static ImageUtils sImageUtils;

	public static ImageUtils getInstence(Context context) {
		if (sImageUtils == null) {
			sImageUtils = new ImageUtils(context);
		}
		return sImageUtils;
	}

	/**
	 * Keys are image ids, plus resource ids as decimal strings for default images.
	 */
	private LruCache<String, Bitmap> mImageCache;
	private String mImageFolder;
	/**
	 * Holds one listener per id and is created lazily. It is guarded by this instance's lock,
	 * which callback also takes.
	 */
	private Map<String, LoadCompleteListener> mCompleteListeners;

	ExecutorService mExecutorServer = Executors.newFixedThreadPool(2);

	public static final int IMAGE_TYPE_ICON = 1;
	public static final int IMAGE_TYPE_BANNER = 2;
	public static final int IMAGE_TYPE_FILL = 3;
	public static final int IMAGE_TYPE_PREVIEW = 4;
	
	/**
	 * Target width and height in pixels per image type, used by the decoders to pick a sample
	 * size; any image_type passed to them must be a key here.
	 */
	public static final Map<Integer, Integer[]> TYPEMAP = new LinkedHashMap<Integer, Integer[]>();
	static{
		TYPEMAP.put(IMAGE_TYPE_ICON, new Integer[]{75,75});
		TYPEMAP.put(IMAGE_TYPE_BANNER, new Integer[]{500,300});
		TYPEMAP.put(IMAGE_TYPE_FILL, new Integer[]{480,800});
		TYPEMAP.put(IMAGE_TYPE_PREVIEW, new Integer[]{300,300});
	}
	
	private static final String NO_MEDIA = ".nomedia";

	private ImageUtils(Context context) {
		// The budget in bytes is one eighth of the heap limit, so a 64 MB limit gives an 8 MB
		// cache. sizeOf counts each bitmap's pixel bytes: a 75 by 75 bitmap at 4 bytes per pixel
		// costs 300 * 75 = 22500.
		int cacheSize = (int) Runtime.getRuntime().maxMemory();
		cacheSize = cacheSize / 8;
		mImageCache = new LruCache<String, Bitmap>(cacheSize) {
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		mImageFolder = FileManager.getK1StoreImagePath();
		File root = new File(mImageFolder);
		if(!root.exists()){
			root.mkdirs();
		}
		// 创建一个.nomedia文件，屏蔽系统媒体软件扫描
		File mediaFile = new File(mImageFolder + "/" + NO_MEDIA);
		if(!mediaFile.exists()){
			try {
				mediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取图片在本地的路径
	 */
	private String getImagePath(String id) {
		return mImageFolder + "/" + id + ".jpg";
	}

	/**
	 * 删除本地图片
	 */
	public void delete(String id) {
		String path = getImagePath(id);
		File file = new File(path);
		if(file.exists()){
			file.delete();
		}
	}

	/**
	 * 获取图片内存缓存
	 */
	public Bitmap getImageCache(String key) {
		return mImageCache.get(key);
	}

	/**
	 * 设置图片内存缓存
	 */
	public void putImageCache(String key, Bitmap bitmap) {
		mImageCache.put(key, bitmap);
	}

	/**
	 * 获取默认图片
	 */
	public Bitmap getDefaultImage(Context context, int id) {
		// Looks up the cache under the resource id as a string. A miss decodes the resource again
		// each time, since the result is not stored here.
		Bitmap bitmap = mImageCache.get(id + "");
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		}
		return bitmap;
	}

	/**
	 * 获取本地图片，先查内存缓存，再读取本地文件
	 */
	public Bitmap getLocalImage(String id, int image_type) {
		Bitmap bitmap = mImageCache.get(id);
		if (bitmap == null) {
			File imageFile = new File(getImagePath(id));
			bitmap = decodeImage(imageFile, image_type);
			// Only a successful decode is cached, so a missing file is checked again on the next
			// call.
			if (bitmap != null) {
				mImageCache.put(id, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 加载图片，首先尝试读取本地图片，本地图片不存在在读取网络图片
	 */
	public Bitmap loadImage(String id, int image_type) {
		Bitmap bitmap = getLocalImage(id, image_type);
		if (bitmap == null) {
			bitmap = loadImageFromServer(id, image_type);
		}
		return bitmap;
	}

	/**
	 * 加载图片，内存缓存不存在时异步读取网络图片
	 */
	public Bitmap loadImage(final String id, final int image_type, final LoadCompleteListener l) {
		// Returns the cached bitmap when present, and with a listener that listener is also
		// answered at once on the calling thread. Otherwise, or when no listener is given, a
		// download is queued, and the returned value is whatever the cache held at call time,
		// possibly null.
		Bitmap bitmap = mImageCache.get(id);
		if (bitmap == null || l == null) {
			// 判断是否存储回调; the download threads take the listeners under the same lock
			synchronized (this) {
				if (mCompleteListeners == null) {
					mCompleteListeners = new HashMap<String, LoadCompleteListener>();
				}
				// A later listener for an id still loading is chained after the first, so every
				// caller gets the image.
				final LoadCompleteListener first = mCompleteListeners.get(id);
				if (first == null) {
					mCompleteListeners.put(id, l);
				} else if (l != null) {
					// Each added listener wraps the current one, so with A, then B, then C
					// registered the calls run A, B, C in order.
					mCompleteListeners.put(id, new LoadCompleteListener() {
						public void complete(Object o) {
							first.complete(o);
							l.complete(o);
						}
					});
				}
			}

			// 执行下载
			mExecutorServer.execute(new Thread() {
				public void run() {
					// A failed download answers null, so its listeners don't stay registered.
					if (loadImageFromServer(id, image_type) == null) {
						callback(id, null);
					}
				}
			});
		}else{
			if(l != null){
				l.complete(bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 下载图片，保存到本地，保存到内存缓存
	 */
	public Bitmap loadImageFromServer(String id, int image_type) {
		Bitmap bitmap = null;
		// The file is fetched from the image URL followed by a slash and the id. A null stream
		// leaves the result null and fires no callback.
		InputStream is = DownloadManager.downloadFile(HttpConst.Request.IMAGE_URL + "/" + id);
		if (is != null) {
			// 将图片保存到本地
			bitmap = FileManager.save(is, getImagePath(id), image_type);
			if (bitmap != null) {
				// The callback fires here only when the download succeeds; loadImage's download
				// answers a failure with null.
				mImageCache.put(id, bitmap);
				// 触发监听事件
				if (bitmap != null) {
					callback(id, bitmap);
				}
			}
		}
		return bitmap;
	}

	/**
	 * 图片下载完成回调
	 */
	private synchronized void callback(String id, Bitmap b) {
		// Runs under the same lock as loadImage's registration. The listener is removed once
		// called, so each registration fires at most once, and a later load of the id registers
		// anew.
		if(mCompleteListeners != null){
			LoadCompleteListener l = mCompleteListeners.get(id);
			if (l != null) {
				l.complete(b);
			}
			mCompleteListeners.remove(id);
		}
	}

	/**
	 * 等比例解析图片，避免内存溢出
	 */
	public static Bitmap decodeImage(File file, int image_type) {
		Bitmap bitmap = null;
		if (file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			Integer[] sizes = TYPEMAP.get(image_type);
			// The sample size is chosen from the file's bounds before the full decode. A missing
			// or undecodable file yields null.
			options.inSampleSize = getSampleSize(file, sizes[0], sizes[1]);
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (bitmap != null) {
				return bitmap;
			}
		}
		return null;
	}

	/**
	 * 通过流获取Bitmap
	 */
	public static Bitmap safeDecodeStream(InputStream is, int image_type) {
		// Reads the whole stream into memory first, because the bytes are decoded twice: once for
		// bounds, once for pixels. A read error ends the copy quietly and decodes whatever was
		// read; the stream itself is not closed here.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
		byte[] buffer = new byte[1024];  
		int len;  
		try {
			while ((len = is.read(buffer)) != -1) {  
				outStream.write(buffer, 0, len);  
			}
			outStream.close();
		} catch (IOException e) {
		}
		byte[] bitmapData = outStream.toByteArray();  
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		Integer[] sizes = TYPEMAP.get(image_type);
		options.inSampleSize = getSampleSize(bitmapData, sizes[0], sizes[1]);
		return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
	}

	/**
	 * 计算缩放尺寸
	 */
	public static int getSampleSize(File file, int width, int height) {
		int sampleSize = 1;

		BitmapFactory.Options options = new BitmapFactory.Options();

		// With both targets zero or less, no bounds are read and the result is 1.
		if (!(width <= 0 && height <= 0)) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);

			int imageWidth = options.outWidth;
			int imageHeight = options.outHeight;

			// Halves while both halved sides still reach their targets; a target of zero or less
			// sets no limit on that side. Example: a 600 by 400 file with target 75 by 75 goes to
			// 300 by 200 (2), then 150 by 100 (4), then stops because 50 is under 75, so the
			// result is 4.
			while ((width <= 0 || imageWidth / 2 >= width) && (height <= 0 || imageHeight / 2 >= height)) {
				imageWidth /= 2;
				imageHeight /= 2;
				sampleSize *= 2;
			}
		}

		return sampleSize;
	}

	/**
	 * 计算缩放尺寸
	 */
	public static int getSampleSize(byte[] bitmapData, int width, int height) {
		int sampleSize = 1;

		BitmapFactory.Options options = new BitmapFactory.Options();

		if (!(width <= 0 && height <= 0)) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);

			int imageWidth = options.outWidth;
			int imageHeight = options.outHeight;

			// Same halving rule as the file form, applied to bounds read from the byte array.
			while ((width <= 0 || imageWidth / 2 >= width) && (height <= 0 || imageHeight / 2 >= height)) {
				imageWidth /= 2;
				imageHeight /= 2;
				sampleSize *= 2;
			}
		}

		return sampleSize;
	}

	/**
	 * 回收图片资源，不建议使用，特殊情况下使用
	 */
	public void remove(String id) {
		Bitmap bitmap = mImageCache.get(id);
		if (bitmap != null) {
			// A bitmap is recycled and evicted only if it is not already recycled; callers still
			// holding it must not draw it afterwards.
			if(!bitmap.isRecycled()){
				bitmap.recycle();
				mImageCache.remove(id);
			}
		}
	}
	
	/** 异步加载(缓存或服务器)图片并显示到ImageView **/
	public static class LoadImage{
		ImageView image;
		public LoadImage(final Handler handler, String id, int image_type, ImageView iv){
			image = iv;
			// The listener posts the bitmap to the given handler's thread. If the image was
			// cached, the view is set now and the listener posts the same bitmap once more;
			// otherwise the view is cleared until the download finishes.
			Bitmap b = getInstence(iv.getContext()).loadImage(id, image_type, new LoadCompleteListener(){
				public void complete(final Object obj) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							image.setImageBitmap((Bitmap)obj);
						}
					});
				}
			});
			if(b != null){
				iv.setImageBitmap(b);
			}else{
				iv.setImageBitmap(null);
			}
		}
	}
	
}
