/*
 * Runs posted tasks one at a time, in posting order, on a single background thread shared through
 * the lazily made instance.
 */
package com.k1.store.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
	
	private static ThreadUtils sUtils;
	
	public static ThreadUtils getInstence(){
		if(sUtils == null){
			sUtils = new ThreadUtils();
		}
		return sUtils;
	}
	
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	
	private ThreadUtils(){}
	
	public void postRunnable(Runnable r){
		mExecutorService.execute(r);
	}
}
