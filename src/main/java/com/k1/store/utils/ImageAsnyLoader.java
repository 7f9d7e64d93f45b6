/*
 * Loads item images into ImageView widgets off the main thread, keeping one loader per caller tag.
 * load shows a memory-cached bitmap at once, or else a default picture, and hands a WorkRunable to
 * a single-thread pool; while one runs, later requests wait in mRequestQueue. Each worker tries
 * the memory cache, the local file, the server and the default picture in turn. It then either
 * starts the newest queued request or posts its result to the main thread. isRunning and the queue
 * are shared between load and the worker.
 */
package com.k1.store.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.k1.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageAsnyLoader {
	
	/**
	 * Created on first use. An equal tag returns the same loader, so callers sharing a tag share
	 * one queue and one worker thread.
	 */
	private static Map<Object, ImageAsnyLoader> sMapLoader;
	private Handler mHandler;
	private ImageUtils mCache;
	private List<WorkRunable> mRequestQueue = new ArrayList<WorkRunable>();
	private boolean isRunning;
	private ExecutorService mPool = Executors.newSingleThreadExecutor();
	
	public static ImageAsnyLoader getInstence(Object tag){
		if(sMapLoader == null){
			sMapLoader = new HashMap<Object, ImageAsnyLoader>();
		}
		
		if(!sMapLoader.containsKey(tag)){
			ImageAsnyLoader load = new ImageAsnyLoader();
			sMapLoader.put(tag, load);
		}
		
		return sMapLoader.get(tag);
	}
	
	private ImageAsnyLoader(){
	}
	
	/**
	 * The cache helper and the main-thread handler come from the first view's context and are kept
	 * for all later calls.
	 */
	public void load(ImageView view, String id){
		if(mCache == null){
			mCache = ImageUtils.getInstence(view.getContext());
		}
		if(mHandler == null){
			mHandler = new Handler(view.getContext().getMainLooper());
		}
		Bitmap bitmap = mCache.getImageCache(id);
		if(bitmap != null){
			//有缓存
			view.setTag(null);
			view.setImageBitmap(bitmap);
		}else{
			//没有缓存，执行下载
			bitmap = mCache.getDefaultImage(view.getContext(), R.drawable.default_goods);
			view.setImageBitmap(bitmap);
			// While a download runs, new requests only queue; the worker later runs just the
			// newest queued one and drops the rest. The flag and the queue are read under the
			// queue's lock, as the worker reads them when it ends.
			synchronized (mRequestQueue) {
				if(isRunning){
					mRequestQueue.add(new WorkRunable(view,id));
				}else{
					postRunnable(new WorkRunable(view,id));
				}
			}
		}
	}
	
	public void postRunnable(WorkRunable r){
		isRunning = true;
		if(mPool == null || mPool.isShutdown()){
			mPool = Executors.newSingleThreadExecutor();
		}
		mPool.execute(r);
	}
	
	class WorkRunable implements Runnable{
		private ImageView view;
		private String id;
		public WorkRunable(ImageView view,String id){
			this.view = view;
			this.id = id;
		}

		@Override
		public void run() {
			Bitmap bitmap = mCache.getImageCache(id);
			if(bitmap == null){
				bitmap = mCache.getLocalImage(id, ImageUtils.IMAGE_TYPE_ICON);
			}
			if(bitmap == null){
				bitmap = mCache.loadImageFromServer(id, ImageUtils.IMAGE_TYPE_ICON);
			}
			
			if(bitmap == null){
				bitmap = mCache.getDefaultImage(view.getContext(), R.drawable.default_goods);
			}
			
			// The download above runs outside the lock, so load() never waits for it.
			synchronized (mRequestQueue) {
				if(mRequestQueue.size() > 0){
					Runnable r = mRequestQueue.get(mRequestQueue.size() - 1);
					mRequestQueue.clear();
					if(mPool == null || mPool.isShutdown()){
						mPool = Executors.newSingleThreadExecutor();
					}
					mPool.execute(r);
				}else{
					isRunning = false;
					final Bitmap b = bitmap;
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The image is shown only if the view's tag is still this very id
							// object. A view whose tag now holds another value gets a fresh load
							// for that value's string instead, and a null tag drops the result.
							if(id == view.getTag()){
								view.setImageBitmap(b);
							}else if(view.getTag() != null){
								postRunnable(new WorkRunable(view, view.getTag().toString()));
							}
						}
					});
				}
			}
		}		
	}
}
