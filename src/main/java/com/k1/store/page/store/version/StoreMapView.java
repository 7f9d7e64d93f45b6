/*
 * Shows the cached stores as markers on an AMap 2D map and lets the user pick one by tapping its
 * marker or by searching its name. The pick opens a details panel, and the panel's entrance button
 * starts HomeActivity for that store. onCreate builds mListLaL from StoreCache, sets up the map
 * and its overlaid buttons, search box and guide strip, then adds one unchecked marker per store.
 * Each location fix clears the map, re-adds the store markers plus an own-location marker tagged
 * "-10000", and moves the camera. Each camera stop renumbers the on-screen markers through
 * rankStore. Marker taps and search picks meet in changeMarkerIcon, which relies on mMarker (last
 * selection) and mStoreFlagid (an index valid in both mListLaL and mListStore).
 */
package com.k1.store.page.store.version;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.k1.store.R;
import com.k1.store.cache.StoreCache;
import com.k1.store.map.LocationUtils;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.page.GeneralView;
import com.k1.store.page.home.HomeActivity;
import com.k1.store.page.home.SearchView;
import com.k1.store.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import k1.frame.interfaces.IActivity;
import k1.frame.utils.Density;
import k1.frame.utils.LogUtils;
import k1.frame.utils.Res;
import k1.frame.views.Title;

/**
 * The single instance is registered as the location source and as the camera, marker, text,
 * list-item and focus listener. onCreate must run before any of those callbacks, because it finds
 * the views and creates mAMap.
 */
public class StoreMapView extends GeneralView implements IActivity.onCreateListener,
		LocationSource, AMap.OnCameraChangeListener, LocationUtils.LocationListener,
		AMapLocationListener, View.OnClickListener, AMap.OnMarkerClickListener,
		GeocodeSearch.OnGeocodeSearchListener, TextWatcher, AdapterView.OnItemClickListener,
		Inputtips.InputtipsListener, View.OnFocusChangeListener {

	private MapView mMapView;
	private AMap mAMap;
	private LatLng mStore;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Zoom level for the button-driven camera moves. It starts at 15, each location fix reuses it,
	 * and the enlarge and narrow buttons step it.
	 */
	private int mZoom = 15;
	/**
	 * Camera centre from the last camera stop or location fix. onClick zooms around it.
	 */
	private LatLng mTarget;
	private LatLng mLocal;
	/**
	 * One string map per store, in the same order as mListStore, so index i names the same store
	 * in both lists. Its "key" entry is i as text and becomes each marker's object.
	 */
	List<Map<String, String>> mListLaL = new ArrayList<Map<String, String>>();
	private ImageView mCenterView;
	private Button mButLocation, mButEnlarge, mButNarrow, mScreen;
	/**
	 * Pixel widths from 40dp and 60dp. Scaled icons take one of these as width and derive the
	 * height from the source's aspect ratio.
	 */
	private int mSmallSize, mBigSize;
	private SearchStoreAdapter mSearchAdapter;
	private EditText mLocationEdit;
	private ListView mListView;
	/**
	 * Entries of mListLaL whose title matches the search text. SearchStoreAdapter reads from this
	 * list.
	 */
	private List<Map<String, String>> mSearchList = new ArrayList<Map<String, String>>();
	private LayoutInflater mInflater;
	private LinearLayout mStoreLinear;
	private List<StoreCache.Store> mListStore;
	TextView mStoreTitle, mStoreActivity, mStoreInfo, mStoreBusiness,
			mStoreHotline, mStoreAdrr;
	/**
	 * Index of the selected store in mListStore. loadStoreInfo and the entrance button read it.
	 */
	private int mStoreFlagid;
	ImageUtils mCache;
	/**
	 * Runs 50 ms after changeMarkerIcon. It redraws the checked marker with check_2 and the number
	 * from mMarker's snippet, so mMarker must hold a snippet set by rankStore or the search branch
	 * by then.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.check_2);
			mMarkerCheck.setIcon(BitmapDescriptorFactory
					.fromBitmap(addMarkerNumber(bitmap2,
							Integer.parseInt(mMarker.getSnippet()))));
		}

	};

	/**
	 * mMarker is the last selected marker; it is reverted to the plain numbered icon when another
	 * store is chosen or the camera moves. mMarkerCheck is the marker that mHandler redraws.
	 */
	Marker mMarker, mMarkerCheck;
	/**
	 * compareSecrch filters only while this is true; a successful fix sets it again.
	 */
	boolean LocationFlag = true;
	/**
	 * mStoreflag becomes true once a store is chosen by tap or search, and only then does mScreen
	 * toggle the panel. mStoreflagc is true only for the duration of the changeMarkerIcon call in
	 * onMarkerClick.
	 */
	boolean mStoreflag = false, mStoreflagc = false;

	/**
	 * Handles two kinds of message. 0x10010 comes from the image-load listener in setStoreImage.
	 * Every other what value is a store index sent by onItemClick.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Adds a marker whose icon is the loaded store image for the store at arg1, with its
			// object set to that store's key.
			case 0x10010: {
				int position = Integer.valueOf(msg.arg1);
				Bitmap bitmap = (Bitmap) msg.obj;
				float width = bitmap.getWidth();

				// Width is fixed at mSmallSize and height keeps the source ratio. For example, a
				// 200x100 source with mSmallSize 120 gives 120 / (200/100) = 60, so the icon is
				// 120x60.
				Bitmap bitmapImg = Bitmap.createBitmap(mSmallSize,
						(int) (mSmallSize / (width / bitmap.getHeight())),
						Config.ARGB_8888);

				Canvas canvas = new Canvas(bitmapImg);
				Rect rect = new Rect(0, 0, bitmapImg.getWidth(),
						bitmapImg.getHeight());
				canvas.drawBitmap(bitmap, null, rect, null);
				MarkerOptions mo = new MarkerOptions();
				LatLng Lal = new LatLng(Double.parseDouble(mListLaL.get(
						position).get("latitude")), Double.parseDouble(mListLaL
						.get(position).get("longitude")));
				mo.icon(BitmapDescriptorFactory.fromBitmap(bitmapImg));
				mo.position(Lal);
				mo.title(mListLaL.get(position).get("title"));
				Marker mark = mAMap.addMarker(mo);
				mark.setObject(mListLaL.get(position).get("key"));
				break;
			}
			// msg.what is the store index from getMarkerID, and obj carries "title" and "lal" from
			// the chosen search row.
			default: {
				Marker marker = null;
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				String title = map.get("title").toString();
				int position = msg.what;
				LatLng latlng = (LatLng) map.get("lal");
				mAMap.getMapScreenMarkers().size();
				
				
				// Scans the markers now on screen for one whose title equals the store name. The
				// loop does not break on a match, so the last match wins. A marker whose title
				// throws on toString shows a toast and ends the scan.
				for (int i = 0; i < mAMap.getMapScreenMarkers().size(); i++) {
					try {
						String markerTitle = mAMap.getMapScreenMarkers().get(i).getTitle().toString();
						System.out.println(markerTitle);
					} catch (Exception e) {
						Toast.makeText(getContext(), "网络延迟，请重试", 500).show();
						break;
						
					}

					if (mAMap.getMapScreenMarkers().get(i).getTitle()
							.equals(title))
						marker = mAMap.getMapScreenMarkers().get(i);
				}
				
				// No matching marker is on screen, so one is built from the store image.
				// setStoreImage may return null, in which case nothing is selected here and the
				// image listener posts 0x10010 once loading completes.
				if (marker == null) {
					Bitmap bitmapImg = setStoreImage(
							mListLaL.get(position).get("image"), position);
					if (bitmapImg != null) {
						MarkerOptions mo = new MarkerOptions();
						mo.position(latlng);
						mo.title(title);
						mo.icon(BitmapDescriptorFactory.fromBitmap(bitmapImg));
						marker = mAMap.addMarker(mo);
						// The object is the index as text, the same form as the "key" that
						// setStoreFlag stores, so onMarkerClick parses it the same way.
						marker.setObject(position + "");
						// Added after rankStore ran, it has no number yet; it takes the store's.
						marker.setSnippet(position + "");
					}
				}

				// Must be set before changeMarkerIcon, which fills the panel through
				// loadStoreInfo(mStoreFlagid).
				mStoreFlagid = position;
				LogUtils.d("marker" + marker);
				// changeMarkerIcon compares the marker with the old mMarker to decide whether to
				// hide or show the panel, so mMarker is replaced only after that call.
				if (marker != null) {
					changeMarkerIcon(marker);
					mMarker = marker;
				}

				break;
			}

			}

		}

	};

	/**
	 * Only inflates the layout into this view; view lookups and map setup wait for onCreate.
	 */
	public StoreMapView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.activity_store_list_map,
				this);
		mInflater = LayoutInflater.from(getContext());
	}

	/**
	 * Order matters here. initData needs mListStore, and initViews must find mMapView before any
	 * map call. The mAMap null check keeps the map wiring to one pass. Markers are added by
	 * setStoreFlag only after the clear() call, so they survive it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mListStore = StoreCache.getInstence().getStoreList();
		mSmallSize = Density.getInstence(getContext()).dip2px(40);
		mBigSize = Density.getInstence(getContext()).dip2px(60);
		initData();
		initViews();

		if (mAMap == null) {
			mAMap = mMapView.getMap();
			mAMap.setOnCameraChangeListener(this);
			mAMap.setOnMarkerClickListener(this);
			mMapView.onCreate(savedInstanceState);
			setUpMap();
			mAMap.clear();
			setLocation();
			addSearch();
			setStoreFlag();
			addGuideText();
		}
	}

	/**
	 * Spherical law of cosines: the central angle in radians times 6371 km, times 1000, gives
	 * metres. For example, two points on the equator 1° of longitude apart give 0.017453 × 6371 ×
	 * 1000 ≈ 111,195 m.
	 */
	public double getDistance(LatLng a, LatLng b) {
		double radLat1 = a.latitude * Math.PI / 180;
		double radLat2 = b.latitude * Math.PI / 180;
		double radLon1 = a.longitude * Math.PI / 180;
		double radLon2 = b.longitude * Math.PI / 180;
		double R = 6371d;

		return 1000 * Math.acos(Math.sin(radLat1) * Math.sin(radLat2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.cos(radLon2 - radLon1)) * R;

	}

	/**
	 * Copies each store's coordinates, name, image, address and storeID into a string map.
	 * Latitude and longitude stay as text and are parsed wherever a LatLng is built.
	 */
	public void initData() {
		int counts = mListStore.size();
		for (int i = 0; i < counts; i++) {
			Map<String, String> mapTemp = new HashMap<String, String>();
			String latitude = mListStore.get(i).getInfo().getLatitude();
			String longitude = mListStore.get(i).getInfo().getLongitude();
			String title = mListStore.get(i).getInfo().getName();
			String addr = mListStore.get(i).getInfo().getAddress();
			String image = mListStore.get(i).getInfo().getImage();
			mapTemp.put("latitude", latitude);
			mapTemp.put("longitude", longitude);
			mapTemp.put("title", title);
			mapTemp.put("image", image);
			mapTemp.put("addr", addr);
			mapTemp.put("storeID", mListStore.get(i).getStoreID());
			mapTemp.put("key", i + "");
			mListLaL.add(mapTemp);
		}
	}

	/**
	 * The panel is half the map's current height and pinned to the bottom, so it needs a measured
	 * mMapView; that is why onWindowFocusChanged creates it.
	 */
	public void addStoreInfo() {
		FrameLayout.LayoutParams Lpo = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mMapView.getHeight() / 2,
				Gravity.BOTTOM);
		mStoreLinear = (LinearLayout) mInflater.inflate(
				R.layout.store_info_item, null);
		mStoreTitle = (TextView) mStoreLinear.findViewById(R.id.title_text);
		mStoreActivity = (TextView) mStoreLinear
				.findViewById(R.id.activites_text);
		mStoreInfo = (TextView) mStoreLinear.findViewById(R.id.stroe_info_text);
		mStoreBusiness = (TextView) mStoreLinear
				.findViewById(R.id.business_text);
		mStoreHotline = (TextView) findViewById(R.id.hotline_text);
		mStoreAdrr = (TextView) mStoreLinear.findViewById(R.id.address_text);

		// Consuming every touch keeps taps on the panel from reaching the map underneath.
		mStoreLinear.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		View view = mStoreLinear.findViewById(R.id.entrance_button);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the store at mStoreFlagid by passing its storeID, then finishes this
				// activity.
				Intent intent = new Intent(getContext(), HomeActivity.class);
				intent.putExtra("storeID", mListStore.get(mStoreFlagid).getStoreID());
				getActivity().startActivity(intent);
				mMapView.onCreate(null);
				getActivity().finish();
			}

		});
		// Added as GONE; changeMarkerIcon and the mScreen button show and hide it afterwards.
		mMapView.addView(mStoreLinear, Lpo);
		mStoreLinear.setVisibility(View.GONE);

	}

	/**
	 * The map calls this because setUpMap registers this view as its location source and enables
	 * the location layer. The client is created once; later fixes are restarted through
	 * mButLocation, since each fix stops the client.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getContext());
			mLocationOption = new AMapLocationClientOption();

			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}

	}

	/**
	 * Draws number+1 in white at the bitmap's middle and returns a new bitmap of the same size.
	 * ext shifts the text left by 4, 5 or 6 dp for numbers under 10, 100 or 1000, and by 0 for
	 * larger ones. For example, number 9 is drawn as "10" with a 4 dp shift.
	 */
	public Bitmap addMarkerNumber(Bitmap bitmap, int number) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int ext = 0;
		Paint sPaint = new Paint();
		sPaint.setTextSize(Density.getInstence(getContext()).dip2px(10));
		sPaint.setColor(Color.WHITE);
		Bitmap overlay = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		String name = (number + 1) + "";
		if (number < 10) {
			ext = 4;
		} else if (number < 100) {
			ext = 5;
		} else if (number < 1000) {
			ext = 6;
		}
		Rect rect = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());
		canvas.drawBitmap(bitmap, null, rect, null);
		canvas.drawText(name, (overlay.getWidth() / 2)
				- Density.getInstence(getContext()).dip2px(ext),// 位置自定义
				(overlay.getHeight() / 2), sPaint);
		canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
		canvas.restore();
		return overlay;
	}

	/**
	 * Adds one no_check marker per store, titled with its name and tagged with its key. These
	 * markers carry no snippet until rankStore numbers them.
	 */
	public void setStoreFlag() {
		for (int i = 0; i < mListLaL.size(); i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.no_check);
			MarkerOptions mo = new MarkerOptions();
			LatLng Lal = new LatLng(Double.parseDouble(mListLaL.get(i).get(
					"latitude")), Double.parseDouble(mListLaL.get(i).get(
					"longitude")));

			mo.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
			mo.position(Lal);
			mo.period(0);
			mo.title(mListLaL.get(i).get("title"));

			Marker mark = mAMap.addMarker(mo);// 添加marker
			mark.setObject(mListLaL.get(i).get("key"));

		}
	}

	/**
	 * Scales the bitmap to mBigSize wide, keeping its aspect ratio, on a local canvas.
	 */
	public void initStoreBitmap(Bitmap bitmap) {
		LogUtils.d("bitmap : " + bitmap);
		float width = bitmap.getWidth();
		Bitmap bitmapImg = Bitmap.createBitmap(mBigSize,
				(int) (mBigSize / (width / bitmap.getHeight())), Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapImg);
		Rect rect = new Rect(0, 0, bitmapImg.getWidth(), bitmapImg.getHeight());
		canvas.drawBitmap(bitmap, null, rect, null);

	}

	/**
	 * ImageUtils is fetched lazily. The listener wraps the loaded image, or default_goods when
	 * none came back, in a 0x10010 message with arg1 = position, so the marker is added on the
	 * handler's thread.
	 */
	public Bitmap setStoreImage(String image, final int position) {
		if (mCache == null) {
			mCache = ImageUtils.getInstence(getContext());
		}

		return mCache.loadImage(image, 1,
				new LoadCompleteListener() {
					
					@Override
					public void complete(Object obj) {
						Message message = new Message();
						message.arg1 = position;
						message.what = 0x10010;
						if (obj != null) {
							message.obj = obj;
						} else {
							message.obj = BitmapFactory.decodeResource(
									getResources(), R.drawable.default_goods);
						}

						handler.sendMessage(message);
					}
				});
	}

	/**
	 * Only a list of fewer than two descriptors is scaled: the first descriptor's bitmap is fitted
	 * to size wide with its aspect ratio kept. Longer lists return null, and an empty list throws
	 * from get(0).
	 */
	public Bitmap bitmapDescriptor2Bitmap(List<BitmapDescriptor> listBd, int size) {
		Bitmap bitmap1 = null;
		if (listBd.size() < 2) {

			BitmapDescriptor bd1 = listBd.get(0);
			Bitmap bitmap = bd1.getBitmap();
			float width = bitmap.getWidth();

			bitmap1 = Bitmap.createBitmap(size,
					(int) (size / (width / bitmap.getHeight())),
					Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap1);
			Rect rect = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
			canvas.drawBitmap(bitmap, null, rect, null);
		}
		return bitmap1;
	}

	public void rankStore() {// 排序，将标记排好并填上号码
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_check);
		// Numbers the store markers currently on screen by their order in getMapScreenMarkers,
		// passing over the own-location marker ("-10000"). The snippet stores that number, and
		// the other redraws read it back to redraw a marker's number.
		int size = mAMap.getMapScreenMarkers().size();
		int number = 0;
		for (int i = 0; i < size; i++) {
			if ("-10000".equals(mAMap.getMapScreenMarkers().get(i).getObject())) {
				continue;
			}
			Bitmap bitmapInsertImg = addMarkerNumber(bitmap, number);
			mAMap.getMapScreenMarkers()
					.get(i)
					.setIcon(
							BitmapDescriptorFactory
									.fromBitmap(bitmapInsertImg));
			// Post-increment stores the number before it advances. The first store marker gets
			// snippet "0", which addMarkerNumber draws as "1".
			mAMap.getMapScreenMarkers().get(i).setSnippet(number++ + "");
		}

	}

	/**
	 * The marker first gets a single check_1 icon. mHandler then replaces it 50 ms later with the
	 * numbered check_2 icon.
	 */
	public void changeMarkerIcon(Marker marker) {// 给选中的数字换个背景

		Bitmap bitmap0 = BitmapFactory.decodeResource(getResources(),
				R.drawable.check_0);
		Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.check_1);
		Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.check_2);
		Bitmap bitmaps[] = { bitmap0, bitmap1, bitmap2 };
		ArrayList<BitmapDescriptor> listBd = new ArrayList<BitmapDescriptor>();

		listBd.add(BitmapDescriptorFactory.fromBitmap(bitmap1));

		marker.setIcons(listBd);
		mMarkerCheck = marker;
		mHandler.sendEmptyMessageDelayed(0x10010, 50);
		mAMap.getMapScreenMarkers().size();

		// Tapping the already selected marker while the panel is visible hides the panel; any
		// other case shows it. Before the window first gains focus, the panel does not exist and
		// this step is passed over.
		if (mStoreLinear != null) {
			if (mStoreLinear.getVisibility() == View.VISIBLE
					&& marker.equals(mMarker)) {

				mStoreLinear.setAnimation(AnimationUtils.loadAnimation(
						getContext(), R.anim.store_info_out));
				mStoreLinear.setVisibility(View.INVISIBLE);
			} else {
				mStoreLinear.setAnimation(AnimationUtils.loadAnimation(
						getContext(), R.anim.store_info_into));
				mStoreLinear.setVisibility(View.VISIBLE);
			}

		}
		loadStoreInfo(mStoreFlagid);
		mMarker = marker;
	}

	/**
	 * The first focus arrives after layout, when mMapView has a height, and the null check builds
	 * the panel only once.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		if (mStoreLinear == null) {
			addStoreInfo();
		}
	}

	/**
	 * Assumes the context is an Activity holding a Title view under Res.title.id. The back button
	 * first closes an open result list; otherwise it finishes the activity.
	 */
	public void addSearch() {// 搜索框
		Activity activity = (Activity) getContext();
		Title titleView = (Title) activity.findViewById(Res.title.id);
		SearchView searchView = new SearchView(getContext());
		titleView.getBackBut().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListView.getVisibility() == View.VISIBLE) {
					mListView.setVisibility(View.GONE);
					mLocationEdit.setFocusable(false);
				} else {
					mMapView.destroyDrawingCache();
					getActivity().finish();
				}
			}
		});
		FrameLayout.LayoutParams leps = new FrameLayout.LayoutParams(
				Density.getInstence(getContext()).dip2px(300),
				Density.getInstence(getContext()).dip2px(35),
				Gravity.CENTER);
		leps.topMargin = Density.getInstence(getContext()).dip2px(2);
		leps.bottomMargin = Density.getInstence(getContext()).dip2px(2);
		leps.leftMargin = Density.getInstence(getContext()).dip2px(30);
		leps.rightMargin = Density.getInstence(getContext()).dip2px(10);
		FrameLayout fll = new FrameLayout(getContext());
		fll.setBackgroundColor(Color.RED);
		titleView.addView(searchView, leps);
		int toppadding = Density.getInstence(getContext()).dip2px(5);
		mLocationEdit = searchView.getSearchText();
		mLocationEdit.setHint("店铺搜索");
		mLocationEdit.setTextColor(Color.WHITE);
		mLocationEdit.setPadding(0, toppadding, 0, toppadding);
		mLocationEdit.setHintTextColor(0xffddb1aa);
		mLocationEdit.setGravity(Gravity.CENTER_HORIZONTAL);
		// The box starts non-focusable, so a tap reaches onClick. That handler makes it focusable,
		// and gaining focus then opens the result list through onFocusChange.
		mLocationEdit.setFocusable(false);
		mLocationEdit.addTextChangedListener(this);
		mLocationEdit.setOnFocusChangeListener(this);
		mLocationEdit.setOnClickListener(this);
		searchView.getSearchButton().setOnClickListener(this);

	}

	public void initViews() {// 列表视图
		mMapView = (MapView) findViewById(R.id.list_store_amap);
		mListView = (ListView) findViewById(R.id.listview_map);
		mListView.setSelector(android.R.color.transparent);
		mSearchAdapter = new SearchStoreAdapter();
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mSearchAdapter);// 搜索结果列表视图
	}

	TranslateAnimation mShowAction;

	/**
	 * Runs a 500 ms translate whose start and end X are both one view-width, so the view stays
	 * shifted by its own width for the whole run.
	 */
	public void showAnimation(String isSHow, LinearLayout view) {

		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		view.startAnimation(mShowAction);

	}

	/**
	 * setLocationSource(this) together with setMyLocationEnabled(true) makes the map call
	 * activate. The built-in location button and zoom controls are hidden because setLocation adds
	 * its own.
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.anchor(0, 0);
		myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
		mAMap.setMyLocationStyle(myLocationStyle);
		mAMap.setLocationSource(this);// 设置定位监听
		mAMap.clear();
		mAMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		mAMap.getUiSettings().setZoomControlsEnabled(false);// 是否显示缩放按钮
		mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}

	/**
	 * Adds the centre pin image to the map only once.
	 */
	public void initmCenterView() {
		if (mCenterView == null) {
			mCenterView = new ImageView(getContext());
			mCenterView.setImageResource(R.drawable.location_map);
			FrameLayout.LayoutParams fL = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			LogUtils.d("mMapView.getHeight()" + mMapView.getHeight());

			mMapView.addView(mCenterView, fL);
		}
	}

	/**
	 * mButLocation is placed with pScreen at the bottom-left, and mScreen with pLocation at the
	 * top-right. The enlarge and narrow buttons are stacked in a vertical column at the
	 * bottom-right.
	 */
	public void setLocation() {// 动态添加定位按钮
		LinearLayout linner = new LinearLayout(getContext());
		int width = Density.getInstence(getContext()).dip2px(40);

		int margin = Density.getInstence(getContext()).dip2px(12);
		linner.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams pLinear = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.BOTTOM);
		pLinear.bottomMargin = width;

		mScreen = new Button(getContext());
		mScreen.setOnClickListener(this);
		mScreen.setBackgroundResource(R.drawable.screen);
		FrameLayout.LayoutParams pScreen = new FrameLayout.LayoutParams(width,
				width, Gravity.BOTTOM);
		pScreen.bottomMargin = width;
		pScreen.leftMargin = margin;

		mButLocation = new Button(getContext());
		mButLocation.setBackgroundResource(R.drawable.location_get);
		mButLocation.setOnClickListener(this);
		FrameLayout.LayoutParams pLocation = new FrameLayout.LayoutParams(width,
				width, Gravity.RIGHT | Gravity.TOP);
		pLocation.topMargin = margin * 2;
		pLocation.rightMargin = margin;
		mMapView.addView(mButLocation, pScreen);
		mMapView.addView(mScreen, pLocation);

		mButEnlarge = new Button(getContext());
		mButEnlarge.setBackgroundResource(R.drawable.location_enlarge);
		mButEnlarge.setOnClickListener(this);

		LinearLayout.LayoutParams pEnlarge = new LinearLayout.LayoutParams(
				width, width, 5);
		pEnlarge.topMargin = margin;
		pEnlarge.rightMargin = margin;
		linner.addView(mButEnlarge, pEnlarge);

		mButNarrow = new Button(getContext());
		mButNarrow.setOnClickListener(this);
		mButNarrow.setBackgroundResource(R.drawable.location_narrow);

		LinearLayout.LayoutParams pNarrow = new LinearLayout.LayoutParams(
				width, width, 85);
		pNarrow.topMargin = margin;
		pNarrow.rightMargin = margin;
		linner.addView(mButNarrow, pNarrow);
		mMapView.addView(linner, pLinear);

	}

	/**
	 * Stops and destroys the client and drops it, so the next activate builds a new one.
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onCameraChange(CameraPosition position) {

		// Any camera move while the panel is visible hides the panel and returns the selected
		// marker to its numbered no_check icon.
		if (mStoreLinear != null || mStoreflag) {
			if (mStoreLinear.getVisibility() == View.VISIBLE) {
				mStoreLinear.setAnimation(AnimationUtils.loadAnimation(
						getContext(), R.anim.store_info_out));
				mStoreLinear.setVisibility(View.INVISIBLE);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.no_check);
				// A location fix clears the map and mMarker with it; the panel still hides.
				if (mMarker != null) {
					mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(addMarkerNumber(
							bitmap, Integer.parseInt(mMarker.getSnippet()))));
				}

			}
		}

	}

	/**
	 * The set of on-screen markers may have changed, so the numbering is redone for the new view.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		mTarget = position.target;
		rankStore();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A successful fix rebuilds every marker and moves the camera to the fix at mZoom.
		// rankStore runs here before the own-location marker exists, and runs again from
		// onCameraChangeFinish after the move. mMarker is cleared because clear() removed it.
		// Stopping the client limits it to one fix per start.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
				LocationFlag = true;
				mAMap.clear();
				setStoreFlag();
				rankStore();

				LatLng latlng = new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				locationMarker(latlng);
				mLocal = latlng;
				mTarget = latlng;

				mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng,
						mZoom));

				mMarker = null;
				mlocationClient.stopLocation();

			} else {
				// On failure only the error code and message are logged, and the map keeps its
				// markers.
				String errText = getString(R.string.local_failue)
						+ amapLocation.getErrorCode()
						+ ": "
						+ amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	/**
	 * Adds a two-frame own-location marker. The "-10000" object makes rankStore and onMarkerClick
	 * pass over it.
	 */
	public void locationMarker(LatLng latlng) {
		CircleOptions ci = new CircleOptions();
		BitmapFactory bitmapFactory = new BitmapFactory();
		Bitmap bitMap0 = bitmapFactory.decodeResource(getResources(),
				R.drawable.location_0);
		bitmapFactory = new BitmapFactory();
		Bitmap bitMap2 = bitmapFactory.decodeResource(getResources(),
				R.drawable.location_2);

		MarkerOptions markerOptions = new MarkerOptions();
		ArrayList<BitmapDescriptor> listBd = new ArrayList<BitmapDescriptor>();
		listBd.add(BitmapDescriptorFactory.fromBitmap(bitMap0));
		listBd.add(BitmapDescriptorFactory.fromBitmap(bitMap2));
		markerOptions.icons(listBd);
		markerOptions.title("当前位置");
		markerOptions.period(0);
		markerOptions.position(latlng);

		Marker mark0 = mAMap.addMarker(markerOptions);
		mark0.setObject("-10000");// 给精准位置定义一个编号

	}

	@Override
	public void onClick(View v) {
		LatLng latlng;// 地图移动的坐标
		// Before any fix or camera stop, mTarget is null. The exception is caught and fixed
		// fallback coordinates are used.
		try {
			latlng = new LatLng(mTarget.latitude, mTarget.longitude);
		} catch (Exception e) {
			latlng = new LatLng(39.56, 116.24);
		}

		if (v == mButLocation) {
			mlocationClient.startLocation();
		} else if (v == mButEnlarge) {
			if (mZoom > mAMap.getMaxZoomLevel()) {
				mZoom = (int) mAMap.getMaxZoomLevel();
			} else {
				mZoom++;
			}
			mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, mZoom));
		} else if (v == mButNarrow) {
			// Zoom out stops at level 0.
			if (mZoom <= 0) {
				mZoom = 0;
			} else {
				mZoom--;
			}
			mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, mZoom));
		} else if (v == mLocationEdit) {
			mLocationEdit.setFocusable(true);
			mLocationEdit.setFocusableInTouchMode(true);
			mLocationEdit.requestFocus();

		} else if (v == mScreen) {
			// The panel can be toggled only after a store has been chosen.
			if (mStoreflag) {
				if (mStoreLinear.getVisibility() == View.VISIBLE) {
					mStoreLinear.setAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.store_info_out));
					mStoreLinear.setVisibility(View.INVISIBLE);

				} else {
					mStoreLinear.setAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.store_info_into));
					mStoreLinear.setVisibility(View.VISIBLE);
				}

			}

		}
	}

	/**
	 * Fills the panel's name, address and business hours from mListStore at position. It needs the
	 * TextViews that addStoreInfo looks up.
	 */
	public void loadStoreInfo(int position) {
		mStoreTitle.setText(mListStore.get(position).getInfo().getName());
		mStoreAdrr.setText(mListStore.get(position).getInfo().getAddress());
		mStoreBusiness.setText(mListStore.get(position).getInfo().getBusinessTime());

	}
	
	

	/**
	 * The marker's object is parsed as the store index, and "-10000" (own location) is ignored.
	 * The previous selection is redrawn from its snippet before the new one is highlighted.
	 * Returning true marks the click as handled.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		LatLng laln = marker.getPosition();
		int position;
		position = Integer.parseInt((String) marker.getObject());

		if (position != -10000) {
			if (mMarker != null) {
				Bitmap bitma = BitmapFactory.decodeResource(getResources(),
						R.drawable.no_check);
				mMarker.setIcon(BitmapDescriptorFactory
						.fromBitmap(addMarkerNumber(bitma,
								Integer.parseInt(mMarker.getSnippet()))));

			}
			mStore = laln;
			mStoreFlagid = position;
			mStoreflag = true;
			mStoreflagc = true;
			changeMarkerIcon(marker);
			mStoreflagc = false;
		}
		return true;

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
	}

	@Override
	public void onLocation(double lat, double lon) {
	}

	@Override
	public void onLocationError() {

	}

	/**
	 * The watcher is removed while the address is written, so filling the box does not run a
	 * search. The caret is then moved to the end of the text.
	 */
	@Override
	public void onRegeocodeSearched(String cityCode, String city, String addr) {

		if (addr != null) {
			mLocationEdit
					.removeTextChangedListener(this);
			mLocationEdit.setText(addr);
			Editable etable = mLocationEdit.getText();
			Selection.setSelection(etable, etable.length());
			mLocationEdit.addTextChangedListener(this);

		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Every edit refilters the store list with the full current text.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		compareSecrch(s.toString());

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Builds a message with what = the store's index (found by storeID) and obj = its title and
	 * position, then zooms the camera to level 13 there. The 1000 ms delay lets the camera move
	 * run before the handler scans the on-screen markers by title. The result list is then emptied
	 * and closed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		double la = Double.parseDouble(mSearchList.get(position).get(
				"latitude"));
		double lo = Double.parseDouble(mSearchList.get(position).get(
				"longitude"));
		LatLng latlng = new LatLng(la, lo);
		String title = mSearchList.get(position).get("title");
		Message msg = new Message();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("lal", latlng);
		map.put("title", title);
		mStore = latlng;
		msg.obj = map;
		msg.what = getMarkerID(mSearchList.get(position).get("storeID"));

		try {
			mListView.setVisibility(View.GONE);
			mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 13));
			if (mAMap.getMapScreenMarkers().size() > 0) {
				mAMap.getMapScreenMarkers().clear();
			}
			mStoreflag = true;
			mLocationEdit.setText("");
			mLocationEdit.setFocusable(false);
			handler.sendMessageDelayed(msg, 1000);

		} catch (Exception e) {
			Toast.makeText(getContext(), "获取地名失败，请重新输入", Toast.LENGTH_SHORT).show();

		}
		mSearchList.clear();
		mSearchAdapter.setDate();
	}

	/**
	 * Returns the last index whose storeID equals key, or 0 when none does, so an unknown ID
	 * selects the first store. For example, with storeIDs ["a","b","a"] and key "a", the result is
	 * 2.
	 */
	public int getMarkerID(String key) {
		int flag = 0;
		for (int i = 0; i < mListLaL.size(); i++) {
			if (mListLaL.get(i).get("storeID").equals(key)) {
				flag = i;
			}
		}

		return flag;
	}

	/**
	 * Only refreshes the adapter; the tips themselves are not added to mSearchList.
	 */
	@Override
	public void onGetInputtips(List<Tip> tiplist, int rCode) {

		if (tiplist != null) {

			mSearchAdapter.setDate();
		}

	}

	/**
	 * Lists mSearchList with each store's title and address.
	 */
	class SearchStoreAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mSearchList.size();
		}

		public void setDate() {
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return mSearchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when the list has no view to recycle. Recycled rows just
			// get new text.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_amap_text,
						null);
				convertView.setBackgroundResource(R.drawable.general_selector);
			}
			TextView titleText = (TextView) convertView
					.findViewById(R.id.text_map);
			TextView addressText = (TextView) convertView
					.findViewById(R.id.text_load);
			titleText.setText(mSearchList.get(position).get("title"));
			addressText.setText(mSearchList.get(position).get("addr"));

			return convertView;
		}

	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {// 监听EditText获得焦点的状态是有焦点还是无焦点，有焦点就显示列表视图。
		// Gaining focus also hides a visible panel so the list is not covered.
		InputMethodManager methodManager = (InputMethodManager) getContext()
				.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		if (hasFocus) {

			mListView.setVisibility(View.VISIBLE);
			if (mStoreLinear != null) {
				if (mStoreLinear.getVisibility() == View.VISIBLE) {
					mStoreLinear.setAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.store_info_out));
					mStoreLinear.setVisibility(View.INVISIBLE);

				}
			}
			methodManager.showSoftInputFromInputMethod(
					mLocationEdit.getWindowToken(), 0);
		} else {
			methodManager.hideSoftInputFromWindow(
					mLocationEdit.getWindowToken(), 0);// 隐藏软键盘
		}
	}

	public void entranceStore(View view) {

	}

	/**
	 * Case-sensitive substring match on store titles. An empty string matches every store, since
	 * contains("") is true. For example, "Ma" matches "Main St" but not "main st".
	 */
	public void compareSecrch(String s) {
		mSearchList.clear();
		if (LocationFlag) {
			for (int i = 0; i < mListLaL.size(); i++) {
				if (mListLaL.get(i).get("title").contains(s)) {
					mSearchList.add(mListLaL.get(i));
				}
			}
			mSearchAdapter.setDate();
		} else {
			Toast.makeText(getContext(), "定位失败，数据加载异常！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Records the guide flag as "yes" in the private "guide" preferences.
	 */
	public void saveGuideInfo(){
		SharedPreferences guidInfo = getContext().getSharedPreferences("guide", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = guidInfo.edit();
		edit.putString("guide_info", "yes");
		edit.commit();
	}
	
	/**
	 * Returns "" when the guide flag was never saved.
	 */
	public String getGuideInfo(){
		
		return getContext().getSharedPreferences("guide", Context.MODE_PRIVATE).getString("guide_info", "");
	}

	/**
	 * Adds a full-width strip 20 dp high at the map's top-left, the FrameLayout default, showing
	 * the guide text.
	 */
	public void addGuideText(){//新手指引文本
		LinearLayout linear = new  LinearLayout(getContext());
		TextView textView = new  TextView(getContext());
		linear.setBackgroundColor(0xfff2cfc8);
		textView.setTextSize(Density.getInstence(getContext()).dip2px(4));
		textView.setText("点击商店图标，查看商店详情");
		textView.setGravity(Gravity.CENTER);
		linear.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT,Density.getInstence(getContext()).dip2px(20));
		mMapView.addView(linear, ViewGroup.LayoutParams.MATCH_PARENT,Density.getInstence(getContext()).dip2px(20));
	}
}
