/*
 * Shows a list of stores to pick from. The constructor shows a loading indicator and asks
 * StoreCache to load the store list, passing this view as the listener. complete() then binds the
 * list through LocationAdapter, or shows a reload panel when the list is empty. Tapping a row's
 * button switches the store, finishes the hosting Activity and saves the store's JSON locally. Row
 * images load on background threads, with one ImageLoader per ImageView; each keeps only the
 * newest requested id and posts bitmaps back through the shared Handler.
 */
package com.k1.store.page.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.cache.StoreCache;
import com.k1.store.cache.StoreCache.Store;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.page.GeneralView;
import com.k1.store.utils.ImageUtils;
import com.k1.store.utils.LocalUtils;
import com.k1.store.utils.LocalUtils.Local;
import com.k1.store.widget.CustomLoading;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreSelectedView extends GeneralView implements LoadCompleteListener{
	private ListView mListView;
	private LayoutInflater mInflater;
	private LocationAdapter mAdapter;
	private Map<String, ImageLoader> mExecutorServiceMap;
	private CustomLoading mLoading;
	/**
	 * Created while the view is constructed, so it posts to that thread's Looper; both list
	 * binding and bitmap updates go through it.
	 */
	private Handler mHandler = new Handler();
	private List<Store> mStoreList;
	private View mRefreshView;

	
	public StoreSelectedView(Context context) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoading = new CustomLoading(context);
		mLoading.showLoading();
		// Loading starts at once, and complete() is the only place that dismisses mLoading and
		// builds the list.
		StoreCache.getInstence().loadStorelist(null,this);
	}

	private void initLocationListView() {
		// The ListView is created and added only once. Later reloads reuse it but attach a new
		// adapter that reads the refreshed mStoreList.
		if (mListView == null) {
			mListView = new ListView(getContext());
			mListView.setSelector(R.drawable.item_seletor);
			mListView.setDivider(null);
			addView(mListView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
		// This must be assigned before setAdapter, because getCount reads mStoreList.
		mStoreList = StoreCache.getInstence().getStoreList();
		mAdapter = new LocationAdapter();
		mListView.setAdapter(mAdapter);
		if(mStoreList == null || mStoreList.size() == 0){
			addRefreshView();
		}else{
			if(mRefreshView != null){
				mRefreshView.setVisibility(View.GONE);
			}
		}
	}
	
	private void addRefreshView() {
		// The panel is inflated and added only on the first empty result; later calls just make it
		// visible again.
		if (mRefreshView == null) {
			mRefreshView = mInflater.inflate(R.layout.general_refresh_view,
					null);
			((ImageView) mRefreshView.findViewById(R.id.image))
					.setImageResource(R.drawable.update);
			((TextView) mRefreshView.findViewById(R.id.text))
					.setText(R.string.empty_goods_tips);
			Button button = ((Button) mRefreshView.findViewById(R.id.button));
			button.setText(R.string.reload);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passing this view as the listener again means complete() runs again, and
					// initLocationListView rebuilds or re-hides the panel.
					StoreCache.getInstence().loadStorelist(null,StoreSelectedView.this);
					mLoading.showLoading();
					mRefreshView.setVisibility(View.GONE);
				}
			});
			addView(mRefreshView, new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		mRefreshView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void complete(Object obj) {
		// The obj argument is ignored; the list is read from StoreCache instead. Posting runs the
		// UI changes on the handler's thread, whatever thread calls complete.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoading.cancel();
				initLocationListView();
			}
		});
		
	}

	class LocationAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			// Returns zero while the list is null, so the adapter is valid before any data
			// arrives.
			return mStoreList == null ? 0 : mStoreList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate once and keep their child views in a ViewHolder tag; recycled rows
			// reuse it.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.storelist_item,
						null);
				holder = new ViewHolder();
				holder.button = convertView.findViewById(R.id.button);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Store store = mStoreList.get(position);
			holder.button.setTag(store);
			holder.button.setOnClickListener(this);
			holder.name.setText(store.getInfo().getName());
			holder.address.setText("地址："+store.getInfo().getAddress());
			// Clears the recycled bitmap and tags the image with the new URL, so a late bitmap for
			// the row's previous store is rejected in setImageBitmap.
			holder.image.setImageBitmap(null);
			holder.image.setTag(store.getInfo().getImage());
			loadImage(store.getInfo().getImage(), holder.image);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			Store store = (Store) v.getTag();
			StoreCache.getInstence().changeStore(store.getStoreID());
			// The cast requires the view's context to be an Activity. The store is changed and the
			// Activity finished before the JSON is stored under "store_selected".
			Activity activity = (Activity) getContext();
			activity.finish();
			Local local = LocalUtils.getInstence("cache");
			local.putString("store_selected", store.getInfo().getJSONObject().toString());
		}
	}

	static class ViewHolder {
		View button;
		TextView name;
		TextView address;
		ImageView image;
	}

	public ImageLoader getLoadRunnable(ImageView iv) {
		if (mExecutorServiceMap == null) {
			mExecutorServiceMap = new HashMap<String, ImageLoader>();
		}
		// Keyed by the ImageView's hash code, so a recycled row keeps the same loader and the map
		// gains one entry per distinct ImageView.
		String tag = "" + iv.hashCode();
		ImageLoader loader = mExecutorServiceMap.get(tag);
		if (loader == null) {
			loader = new ImageLoader(iv);
			mExecutorServiceMap.put(tag, loader);
		}
		return loader;
	}

	private void loadImage(String url, ImageView iv) {
		ImageLoader loader = getLoadRunnable(iv);
		loader.load(url);
	}

	class ImageLoader implements Runnable {
		private ImageView mImage;
		private String mId;
		private String mNextId;
		private boolean mIsRunning;

		public ImageLoader(ImageView iv) {
			mImage = iv;
		}

		/**
		 * While a thread is running, a new id only overwrites mNextId. For example, if A is
		 * loading and B then C are requested, B is never loaded.
		 */
		public void load(String id) {
			if (mIsRunning) {
				mNextId = id;
			} else {
				mId = id;
				mIsRunning = true;
				new Thread(this).start();
			}
		}

		@Override
		public void run() {
			// Loops until no id is pending. If a newer id arrives while a download runs, that
			// result is skipped rather than shown.
			while (mId != null) {
				if (mNextId != null) {
					next();
					continue;
				}
				ImageUtils mImageUtils = ImageUtils.getInstence(getContext());
				// Checks the cache first; a network load happens only on a miss.
				Bitmap bitmap = mImageUtils.getImageCache(mId);
				if (bitmap != null) {
					setImageBitmap(bitmap);
					next();
					continue;
				} else {
					bitmap = mImageUtils.loadImage(mId, 1);
					if (mNextId != null) {
						next();
						continue;
					}
					if (bitmap != null) {
						setImageBitmap(bitmap);
					}
				}
				next();
			}
			mIsRunning = false;
		}

		private void setImageBitmap(final Bitmap bitmap) {
			// Captures mId now, because next() changes it before the posted runnable runs.
			final String id = mId;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The row may have been bound to another store since the bitmap was loaded.
					if (id.equals(mImage.getTag())) {
						mImage.setImageBitmap(bitmap);
					}
				}
			});
		}

		private void next() {
			// When nothing is pending, mId becomes null and the run loop ends.
			mId = mNextId;
			mNextId = null;
		}
	}

}
