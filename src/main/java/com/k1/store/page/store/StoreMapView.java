/*
 * Shows stores on an AMap map inside a screen view. onCreate copies each cached store into a
 * string map in mListLaL, keyed by its list index. It then builds the overlay buttons, the toolbar
 * search box and a hint strip, and the map's location source asks for a fix. Store images come
 * from ImageUtils; each loaded image is posted to the handler as message 0x10010, scaled to
 * mSmallSize and added as a marker whose object is its index. Tapping a marker or picking a search
 * result enlarges that icon to mBigSize, fills the store panel and slides it in or out, and any
 * camera move closes the panel and shrinks the marker again. The panel's entrance button saves the
 * chosen store and opens the home screen.
 */
package com.k1.store.page.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnCameraChangeListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips.InputtipsListener;
import com.amap.api.services.help.Tip;
import com.k1.store.R;
import com.k1.store.cache.StoreCache;
import com.k1.store.map.LocationUtils.LocationListener;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.page.GeneralView;
import com.k1.store.page.home.HomeActivity;
import com.k1.store.page.home.SearchView;
import com.k1.store.utils.ImageUtils;
import com.k1.store.utils.LocalUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import k1.frame.interfaces.IActivity.onCreateListener;
import k1.frame.utils.Density;
import k1.frame.utils.LogUtils;
import k1.frame.utils.Res;
import k1.frame.views.Title;

/**
 * Acts as its own location source, location callback, camera, marker, click, text, list item and
 * focus listener, so each callback tells its cases apart by the view or state it receives.
 */
public class StoreMapView extends GeneralView implements onCreateListener, LocationSource, OnCameraChangeListener,
LocationListener, AMapLocationListener, OnClickListener, OnMarkerClickListener, OnGeocodeSearchListener, TextWatcher,
OnItemClickListener, InputtipsListener, OnFocusChangeListener {
	private MapView mMapView;   //声明高德地图
	private AMap mAMap;
	TextView mStoreInfo, mStoreBusiness, mStoreHotline, mStoreTitle, mStoreActivity, mStoreAdrr;
	/**
	 * One map per store, in mListStore order, with keys latitude, longitude, title, image, addr,
	 * storeID and key; the index in this list is the marker id used by the handler, getMarkerID
	 * and onMarkerClick.
	 */
	private List<Map<String, String>> mListLaL = new ArrayList<Map<String, String>>() ;
	private Button mButLocation, mButEnlarge, mButNarrow, mScreen;
	/**
	 * Zoom level used by the zoom buttons and by the camera move after a location fix; each click
	 * changes it by one.
	 */
	private int mZoom = 15;
	private OnLocationChangedListener mListener;  //定位监听器
	private AMapLocationClient mlocationClient;  //定位变量
	private AMapLocationClientOption mLocationOption; //定位参数
	private LinearLayout mStoreLinear;  //商店简介布局
	private ListView mListView;
	private List<StoreCache.Store> mListStore;
	private EditText mLocationEdit;
	/**
	 * Entries of mListLaL whose title holds the search text; it shares the same map objects and is
	 * what SearchStoreAdapter shows.
	 */
	private List<Map<String, String>> mSearchList = new ArrayList<Map<String, String>>();
	private SearchStoreAdapter mSearchAdapter;
	private double deliveryDistance = 1500;
	/**
	 * Marker icon widths in pixels: 40 dp for normal markers and 60 dp for the chosen store, both
	 * set in onCreate before any icon is built.
	 */
	private int mSmallSize, mBigSize;
	/**
	 * Index into both mListLaL and mListStore of the store whose details the panel shows.
	 */
	private int mStoreFlagid;
	/**
	 * Set by a successful location fix; search runs only when it is true, and onCreate skips its
	 * own marker and camera step once it is set.
	 */
	boolean LocationFlag = false;
	/**
	 * mStoreflag is set once a store has been chosen by marker or search, and it enables the
	 * screen button; mStoreflagc is set by a marker tap so changeMarkerIcon shrinks that marker
	 * back when it closes the panel.
	 */
	boolean  mStoreflag = false, mStoreflagc = false;
	private LayoutInflater mInflater;
	/**
	 * Marker currently shown enlarged, or null; onCameraChange shrinks it and clears this field.
	 */
	Marker mMarker;
	TranslateAnimation mShowAction;
	ImageUtils mCache;
	/**
	 * Runs on the thread that created the view and handles two kinds of message: what 0x10010
	 * carries a loaded store bitmap in obj and its index in arg1; any other what is a store index
	 * from onItemClick, with obj holding title and lal.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 0x10010) {
				Map<String, Object> map = (Map<String, Object>)msg.obj;
				String title = map.get("title").toString();
				int position = msg.what;
				LatLng  latlng  =  (LatLng) map.get("lal");
				Marker marker = null;
				// Looks for a marker already on screen with the chosen store's title, and the last
				// match wins. A marker whose title is null throws here, which shows a retry toast
				// and stops the search.
				int size = mAMap.getMapScreenMarkers().size();
				for (int i=0;i < mAMap.getMapScreenMarkers().size();i++) {
					try {
						String markerTitle = mAMap.getMapScreenMarkers().get(i).getTitle().toString();
						System.out.println(markerTitle);
					} catch(Exception e) {
						Toast.makeText(getContext() , "网络延迟，请重试", 500).show();
						break;
					}
					if (mAMap.getMapScreenMarkers().get(i).getTitle().equals(title)) {
						marker = mAMap.getMapScreenMarkers().get(i);
					}
				}
				// setStoreImage returns null when the image is not cached yet. In that case no
				// marker is added or enlarged here, and the marker arrives later through the 0x10010
				// branch.
				if (marker == null) {
					Bitmap bitmap = setStoreImage(mListLaL.get(position).get("image"), position);
					if (bitmap != null) {
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.position(latlng);
						markerOptions.title(title);
						markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
						marker = mAMap.addMarker(markerOptions);
						// The index is stored as a string, the same form onMarkerClick parses
						// back.
						marker.setObject(position + "");
					}
				}
				// Set before changeMarkerIcon, which fills the panel text from it.
				mStoreFlagid = position;
				LogUtils.d("marker" +  marker);
				if (marker != null) changeMarkerIcon(marker);
				mMarker = marker;
			} else {
				Bitmap bitmap;
				// arg1 is the mListLaL index that setStoreImage was called with.
				int position = Integer.valueOf(msg.arg1);
				bitmap = (Bitmap) msg.obj;
				// The ratio is width divided by height. The +0.0f forces float
				// division. For example, an 80x40 image gives 2.0, so a 40 dp wide icon is drawn
				// 20 dp high.
				float ratio = bitmap.getWidth() / (bitmap.getHeight() + 0.0f);
				Bitmap level1 = Bitmap.createBitmap(mSmallSize, (int)(mSmallSize / ratio), Config.ARGB_8888);
				Canvas canvas = new Canvas(level1);
				// Draws the whole source bitmap scaled into the new one; the null source rect and
				// null paint use the defaults.
				canvas.drawBitmap(bitmap, null, new Rect(0, 0, level1.getWidth(), level1.getHeight()), null);
				MarkerOptions markerOptions = new MarkerOptions();
				// The position is parsed from the stored strings, so a missing or malformed
				// coordinate throws NumberFormatException here.
				LatLng latLng = new LatLng(Double.parseDouble(mListLaL.get(position).get("latitude")),
						Double.parseDouble(mListLaL.get(position).get("longitude")));
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(level1));
				markerOptions.position(latLng);
				markerOptions.title(mListLaL.get(position).get("title"));
				Marker mark = mAMap.addMarker(markerOptions);
				// The object is the entry's key, its index as text, so onMarkerClick can map the
				// marker back to this store.
				mark.setObject(mListLaL.get(position).get("key"));
			}
		}
	};

	/**
	 * Inflates the layout into this view; the map and list are looked up later in initViews.
	 */
	public StoreMapView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.activity_store_list_map, this);
		mInflater = LayoutInflater.from(getContext());
	}

	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// mListStore is the cache's store list, and everything below reads it.
		mListStore = StoreCache.getInstence().getStoreList();
		// With no store known (no location), all stores are loaded; onCreate then runs again with them.
		if (mListStore.isEmpty()) {
			StoreCache.getInstence().loadStorelist(null, new LoadCompleteListener() {
				@Override
				public void complete(Object obj) {
					// post moves the second onCreate pass onto the view's UI thread, because it
					// touches the map and views again.
					post(new Runnable() {
						@Override
						public void run() {
							if (!mListStore.isEmpty()) {
								onCreate(savedInstanceState);
							}
						}
					});
				}
			});
		}
		mSmallSize = Density.getInstence(getContext()).dip2px(40);
		mBigSize = Density.getInstence(getContext()).dip2px(60);
		int i = 0;
		int count =  mListStore.size();
		// One entry per store in list order; key holds the index as text so markers can be mapped
		// back to this entry.
		for (i = 0 ; i < count; i++) {
			Map<String ,String> map = new HashMap<String, String>();
			String latitude = mListStore.get(i).getInfo().getLatitude();
			String longitude = mListStore.get(i).getInfo().getLongitude();
			String title = mListStore.get(i).getInfo().getName();
			String addr = mListStore.get(i).getInfo().getAddress();
			String image = mListStore.get(i).getInfo().getImage();
			map.put("latitude" , latitude);
			map.put("longitude" , longitude);
			map.put("title", title);
			map.put("image", image);
			map.put("addr", addr);
			map.put("storeID", mListStore.get(i).getStoreID());
			map.put("key",i + "");
			mListLaL.add(map);
		}
		initViews();
		// The map is set up only once; a later pass skips this block and only reaches the marker
		// step below.
		if(mAMap == null){
			mAMap = mMapView.getMap();
			mAMap.setOnCameraChangeListener(this);
			mAMap.setOnMarkerClickListener(this);
			mMapView.onCreate(savedInstanceState);
			setUpMap();  //设置地图监听以及UI设置
			mAMap.clear();
			setLocation();
			addSearch();
			addGuideText();
		}
		// Until a location fix rebuilds them, the known stores show as markers, the map on the first.
		if (!mListLaL.isEmpty() && !LocationFlag) {
			setStoreFlag();
			// Zoom 13 is fixed here; mZoom is used only after a location fix.
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(mListLaL.get(0).get("latitude")),
					Double.parseDouble(mListLaL.get(0).get("longitude"))), 13));
		}
	}
	
	/**
	 * Builds the store panel over the bottom half of the map. It reads mMapView.getHeight(), so it
	 * is called from onWindowFocusChanged once layout has given the map a size, and the panel
	 * starts hidden.
	 */
	public void addStoreInfo() {
		FrameLayout.LayoutParams  layout = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mMapView.getHeight() / 2, Gravity.BOTTOM);
		mStoreLinear = (LinearLayout)  mInflater.inflate(R.layout.store_info_item, null);
		mStoreTitle = (TextView) mStoreLinear.findViewById(R.id.title_text);
		mStoreActivity = (TextView) mStoreLinear.findViewById(R.id.activites_text);
		mStoreInfo = (TextView) mStoreLinear.findViewById(R.id.stroe_info_text);
		mStoreBusiness = (TextView) mStoreLinear.findViewById(R.id.business_text);
		mStoreHotline = (TextView) findViewById(R.id.hotline_text);
		mStoreAdrr = (TextView) mStoreLinear.findViewById(R.id.address_text);
		//屏蔽MapView的view响应事件
		mStoreLinear.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps drags on the panel from moving the map underneath.
				return true;
			}
		});

		// Saves the chosen store as JSON under store_selected in the cache prefs, passes its id to
		// HomeActivity and closes this screen; it reads mStoreFlagid, so a store has to have been
		// chosen first.
		mStoreLinear.findViewById(R.id.entrance_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), HomeActivity.class);
				intent.putExtra("storeID", mListStore.get(mStoreFlagid).getStoreID());
				LocalUtils.getInstence("cache").putString("store_selected", mListStore.get(mStoreFlagid).getInfo().getJSONObject().toString());
				getActivity().startActivity(intent);
				mMapView.onCreate(null);
				getActivity().finish();
			}
		});

		mMapView.addView(mStoreLinear, layout);
		mStoreLinear.setVisibility(View.GONE);
	}
	
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getContext());
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			//设置定位参数 
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}
	
	/**
	 * Requests the image for every store. The returned bitmaps are not used here; markers are
	 * added only when a load listener posts a 0x10010 message.
	 */
	public void setStoreFlag() {
		int i = 0;
		for (i = 0; i < mListLaL.size(); i++){
			setStoreImage(mListLaL.get(i).get("image"), i);
		}
	}
	
	/**
	 * 根据图片生成Bitmap
	 * @param bitmap
	 */
	public void  initStoreBitmap(Bitmap bitmap ) {
		LogUtils.d("bitmap : " + bitmap);
		float ratio = bitmap.getWidth() / (bitmap.getHeight() + 0.0f);
		Bitmap level1 = Bitmap.createBitmap(mBigSize, (int)(mBigSize / ratio), Config.ARGB_8888);
		Canvas canvas = new Canvas(level1);
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, level1.getWidth(), level1.getHeight()), null);
	}

	/**
	 * Returns whatever ImageUtils.loadImage returns. When a load completes, the listener posts its
	 * bitmap, or default_goods when it is null, to the handler with position in arg1, so each
	 * completed load adds one marker.
	 */
	public Bitmap setStoreImage(String image, final int position) {
		if (mCache == null) {
			mCache = ImageUtils.getInstence(getContext());
		}
		return mCache.loadImage(image, 1, new LoadCompleteListener() {
			
			@Override
			public void complete(Object bitmap) {
				Message message = new Message();
				message.arg1 = position;
				message.what = 0x10010;
				if (bitmap != null) {
					message.obj = bitmap;
				} else {
					message.obj = BitmapFactory.decodeResource(getResources(),
							R.drawable.default_goods);
				}
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Rescales the image of a single-icon marker to size pixels wide, keeping its aspect ratio.
	 * With two or more icons it returns null, and an empty list throws at get(0).
	 */
	public Bitmap bitmapDescriptor2Bitmap(List<BitmapDescriptor> icons, int size) {
		Bitmap level1 = null;
		if (icons.size() < 2) {
			BitmapDescriptor bit = icons.get(0);
			Bitmap bitmap = bit.getBitmap();
			float ratio = bitmap.getWidth() / (bitmap.getHeight() + 0.0f);
			level1 = Bitmap.createBitmap(size, (int)(size / ratio), Config.ARGB_8888);
			Canvas canvas = new Canvas(level1);
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, level1.getWidth(), level1.getHeight()), null);
		}
		return level1;
	}

	/**
	 * 放大标记图标，并切换商店简介的显示
	 * @param marker
	 */
	public void changeMarkerIcon(Marker marker) {
		// The icon is enlarged first; if the panel was open and the marker came from a tap, the
		// same icon is shrunk back below.
		Bitmap bitmap = bitmapDescriptor2Bitmap(marker.getIcons(), mBigSize);
		marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
		int sie = mAMap.getMapScreenMarkers().size();
		// Null until addStoreInfo has run on first window focus.
		if ( mStoreLinear != null) {
			if ( mStoreLinear.getVisibility()==View.VISIBLE) {
				mStoreLinear.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.store_info_out));
				mStoreLinear.setVisibility(View.INVISIBLE);
				if (mStoreflagc) {
					bitmap = bitmapDescriptor2Bitmap(marker.getIcons(), mSmallSize);
					marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
					mStoreflagc = false;
				}
			}else{
				mStoreLinear.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.store_info_into));
				mStoreLinear.setVisibility(View.VISIBLE);
			}
		}
		// The panel text follows mStoreFlagid, which callers set before calling here.
		loadStoreInfo( mStoreFlagid);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if ( mStoreLinear == null) {
			addStoreInfo();
		}
	}
	
	/**
	 * Puts a SearchView into the activity's Title toolbar, so the context must be an Activity that
	 * holds that Title. The back button first closes an open result list, and otherwise finishes
	 * the screen.
	 */
	public void addSearch() {
		final Activity activity= (Activity) getContext();
		Title toolbar = (Title)activity.findViewById(Res.title.id); 
		SearchView searchView = new SearchView(getContext());
		toolbar.getBackBut().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListView.getVisibility() == View.VISIBLE){
					mListView.setVisibility(View.GONE);	
					mLocationEdit.setFocusable(false);
				} else {
					mMapView.destroyDrawingCache();
					getActivity().finish();
				}
			}
		});
		FrameLayout.LayoutParams  layout = new FrameLayout.LayoutParams(
				Density.getInstence(getContext()).dip2px(300), Density.getInstence(getContext()).dip2px(35),Gravity.CENTER);
		layout.topMargin = Density.getInstence(getContext()).dip2px(2);
		layout.bottomMargin = Density.getInstence(getContext()).dip2px(2);
		layout.leftMargin = Density.getInstence(getContext()).dip2px(30);
		layout.rightMargin = Density.getInstence(getContext()).dip2px(10);
		FrameLayout serachLinear = new FrameLayout(getContext());
		serachLinear.setBackgroundColor(Color.RED);
		toolbar.addView(searchView, layout);
		int topbot = Density.getInstence(getContext()).dip2px(5);
		mLocationEdit  =  searchView.getSearchText();
		mLocationEdit.setHint("店铺搜索");
		mLocationEdit.setTextColor(Color.WHITE);
		mLocationEdit.setPadding(0, topbot, 0, topbot);
		mLocationEdit.setHintTextColor(0xffddb1aa);
		mLocationEdit.setGravity(Gravity.CENTER_HORIZONTAL);
		// The box starts unfocusable; onClick makes it focusable, and gaining focus opens the
		// result list in onFocusChange.
		mLocationEdit.setFocusable(false);
		// This view handles text, focus and click events for the box, and the search button click
		// as well.
		mLocationEdit.addTextChangedListener(this);
		mLocationEdit.setOnFocusChangeListener(this);
		mLocationEdit.setOnClickListener(this);
		searchView.getSearchButton().setOnClickListener(this);
	}
	
	
	

	/**
	 * Must run before the map setup, which uses mMapView, and before any search, which uses
	 * mListView and mSearchAdapter.
	 */
	public void initViews() {
		mMapView = (MapView) findViewById(R.id.list_store_amap);
		mListView = (ListView) findViewById(R.id.listview_map);
		mListView.setSelector(android.R.color.transparent);
		mSearchAdapter = new SearchStoreAdapter();
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mSearchAdapter);
	}
	
	/**
	 * Runs a 500 ms TranslateAnimation on the layout whose start and end X are both one width of
	 * the view itself, with Y unchanged.
	 */
	public void showAnimation(final String flag , LinearLayout linearLayout) {
		mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				1.0f,
				Animation.RELATIVE_TO_SELF,
				1.0f,
				Animation.RELATIVE_TO_SELF,
				0f,
				Animation.RELATIVE_TO_SELF,
				0f);
		mShowAction.setDuration(500);
		linearLayout.startAnimation(mShowAction);
	}
	
	/**
     * 设置amap具体的操作策略
     */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.anchor(0.0f,0.0f);
        myLocationStyle.strokeWidth(0.0f);
		mAMap.setMyLocationStyle(myLocationStyle);
		// Making this view the location source means that enabling my-location below leads the map
		// to call activate.
		mAMap.setLocationSource(StoreMapView.this);// 设置定位监听
		mAMap.clear();
		mAMap.getUiSettings().setMyLocationButtonEnabled(false); //设置默认定位按钮是否显示
		mAMap.getUiSettings().setZoomControlsEnabled(false);
		mAMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
	}
	
	ImageView mCenterView;
	
	/**
	 * Adds a centred location_map icon over the map only on the first call; later calls do
	 * nothing.
	 */
	public void initmCenterView() {
		if (mCenterView == null) {
			mCenterView = new ImageView(getContext());
			mCenterView.setImageResource(R.drawable.location_map);
			FrameLayout.LayoutParams  layout = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			LogUtils.d("mMapView.getHeight()"+mMapView.getHeight());
			mMapView.addView(mCenterView, layout);
		}
	}
	
	/**
	 * Builds the map's overlay controls: the location button at the bottom with a 12 dp left
	 * margin, the screen button at the top right, and a vertical zoom column at the bottom right.
	 * The buttons are 40 dp square and spaced 12 dp apart.
	 */
	public void  setLocation() {
		LinearLayout linner = new LinearLayout(getContext());
		int size = Density.getInstence(getContext()).dip2px(40);
		int joint = Density.getInstence(getContext()).dip2px(12);
		linner.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams  pLinear = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.BOTTOM | Gravity.RIGHT);
		pLinear.bottomMargin = size;
		mScreen = new Button(getContext());
		mScreen.setOnClickListener(this);
		mScreen.setBackgroundResource(R.drawable.screen);
		FrameLayout.LayoutParams  layout = new FrameLayout.LayoutParams(
				size, size, Gravity.BOTTOM);
		layout.bottomMargin = size;
		layout.leftMargin = joint;
		mButLocation = new Button(getContext());
		mButLocation.setBackgroundResource(R.drawable.location_get);
		mButLocation.setOnClickListener(this);
		FrameLayout.LayoutParams  pLocation = new FrameLayout.LayoutParams(
				size, size, Gravity.TOP | Gravity.RIGHT );
		pLocation.topMargin = joint * 2;
		pLocation.rightMargin = joint;
		mMapView.addView(mButLocation, layout);
		mMapView.addView(mScreen, pLocation);
		mButEnlarge = new Button(getContext());
		mButEnlarge.setBackgroundResource(R.drawable.location_enlarge);
		mButEnlarge.setOnClickListener(this);
		LinearLayout.LayoutParams  pEnlarge = new LinearLayout.LayoutParams(
				size, size, 5.0f);
		pEnlarge.topMargin = joint;
		pEnlarge.rightMargin = joint;
		linner.addView(mButEnlarge, pEnlarge);
		mButNarrow = new Button(getContext());   
		mButNarrow.setOnClickListener(this);
		mButNarrow.setBackgroundResource(R.drawable.location_narrow);
		LinearLayout.LayoutParams  pnarrow = new LinearLayout.LayoutParams(
				size, size, 85.0f);
		pnarrow.topMargin = joint;
		pnarrow.rightMargin = joint;
		linner.addView(mButNarrow, pnarrow);
		mMapView.addView(linner, pLinear);
	}
	
	
	
	@Override
	public void deactivate() {
		mListener = null;
		if(mlocationClient != null){
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}
	
	@Override
	public void onCameraChange(CameraPosition position) {
		if (mStoreLinear != null || mStoreflag){
			if (mStoreLinear.getVisibility() == View.VISIBLE){
				mStoreLinear.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.store_info_out));
				mStoreLinear.setVisibility(View.INVISIBLE);
				// The panel may be open with no marker enlarged, as after a move and the screen button.
				if (mMarker != null) {
					Bitmap  bitmap = bitmapDescriptor2Bitmap(mMarker.getIcons(),  mSmallSize);
					mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
				}
				mMarker = null;
			}
		}
	}

	
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Keeps the final camera centre, which the zoom buttons zoom around.
		mTarget = position.target;
	}
	private LatLng mTarget;
	
	@SuppressWarnings("static-access")
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
				LocationFlag = true;
				mAMap.clear();
				setStoreFlag();
				LatLng  latlng = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
				BitmapFactory  factory = new BitmapFactory();
				Bitmap bitMap0 = factory.decodeResource(getResources(), R.drawable.location_0);
				BitmapFactory  factory2 = new BitmapFactory();
				Bitmap bitMap2 = factory2.decodeResource(getResources(), R.drawable.location_2);
				MarkerOptions markerOptions = new MarkerOptions();
				ArrayList<BitmapDescriptor> bit = new ArrayList<BitmapDescriptor>();
				bit.add(BitmapDescriptorFactory.fromBitmap(bitMap0));
				bit.add(BitmapDescriptorFactory.fromBitmap(bitMap2));
				markerOptions.icons(bit);
				markerOptions.title("当前位置");
				markerOptions.period(0);
		        markerOptions.position(latlng);
		        Marker marker = mAMap.addMarker(markerOptions);
		        marker.setObject("-10000");
		        mTarget =  latlng;
				mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, mZoom));
				mlocationClient.stopLocation();
			} else {
				String errText = getString(R.string.local_failue)+amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr",errText);
			}
		}
	}
	@Override
	public void onClick(View v) {
		LatLng  target;
		try {
			target =   new LatLng(mTarget.latitude, mTarget.longitude);
		}catch(Exception e) {
			target = new LatLng(39.56, 116.24);
		}
		if (v == mButLocation) {
			mlocationClient.startLocation();
		} else if (v == mButEnlarge) {
			// Above the map's maximum zoom, mZoom is set to that maximum; otherwise it goes up by
			// one, so 15 becomes 16.
			if (mZoom > mAMap.getMaxZoomLevel()) {
				mZoom = (int) mAMap.getMaxZoomLevel();
			} else {
				mZoom += 1;
			}
			mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, mZoom));
		} else if (v == mButNarrow) {
			// Never goes below 0: at 0 it stays 0, otherwise it drops by one, so 1 becomes 0.
			if (mZoom <= 0){
				mZoom = 0;
			} else {
				mZoom -= 1;
			}
			mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, mZoom));
		} else if (v == mLocationEdit) {
			mLocationEdit.setFocusable(true);
			mLocationEdit.setFocusableInTouchMode(true);
			mLocationEdit.requestFocus();
		} else if (v == mScreen) {
			// The screen button toggles the panel only after a store has been chosen.
			if (mStoreflag) {
			//动画的处理
			if (mStoreLinear.getVisibility() == View.VISIBLE) {
			mStoreLinear.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.store_info_out));
			mStoreLinear.setVisibility(View.INVISIBLE);
		} else {
			mStoreLinear.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.store_info_into));
			mStoreLinear.setVisibility(View.VISIBLE);
		}
		}
	}
	}

	/**
	 * posintion indexes mListStore, which relies on mListLaL entries being built in mListStore
	 * order.
	 */
	public void loadStoreInfo(int posintion) {
		mStoreTitle.setText(mListStore.get(posintion).getInfo().getName());
		mStoreAdrr.setText(mListStore.get(posintion).getInfo().getAddress());
		mStoreBusiness.setText(mListStore.get(posintion).getInfo().getBusinessTime());
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		LatLng posion = marker.getPosition();
		int position = Integer.parseInt((String)marker.getObject());
		if (position != -10000) {
			mStoreFlagid = position;
			mStoreflag = true;
			mStoreflagc = true;
			changeMarkerIcon(marker);
			mMarker = marker;
		}
		return true;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

	}

	@Override
	public void onLocationError() {


	}

	@Override
	public void onLocation(double lat, double lon) {

	}

	@Override
	public void onRegeocodeSearched(String cityCode, String city,
			String address) {
		if (address != null ) {
			mLocationEdit.removeTextChangedListener(this);
			mLocationEdit.setText(address);
			Editable  etext = mLocationEdit.getText();
			Selection.setSelection(etext, etext.length());
			mLocationEdit.addTextChangedListener(this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		compareSecrch(s.toString());	
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, android.view.View v, int index,
			long id) {
		double slatitude = Double.parseDouble(mSearchList.get(index).get("latitude"));
		double slongitude = Double.parseDouble(mSearchList.get(index).get("longitude"));
		LatLng latLng = new LatLng(slatitude,slongitude);
		String title = mSearchList.get(index).get("title");
		Message message = new Message();
		Map<String, Object> map = new HashMap<String ,Object>();
		map.put("lal", latLng);
		map.put("title",title);
		message.obj = map;
		// getMarkerID maps the result's storeID back to its mListLaL index; an id with no match
		// gives 0.
		message.what = getMarkerID(mSearchList.get(index).get("storeID"));
		try {
		mListView.setVisibility(View.GONE);
		mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
		if (mAMap.getMapScreenMarkers().size() > 0) {
			mAMap.getMapScreenMarkers().clear();
		}
		mStoreflag = true;
		// Clearing the text triggers compareSecrch with an empty key. mSearchList is cleared again
		// below, and the list told of it.
		mLocationEdit.setText("");
		mLocationEdit.setFocusable(false);
		handler.sendMessageDelayed(message, 1000);
		} catch (Exception e) {
		Toast.makeText(getContext(), "获取地名失败，请重新输入", Toast.LENGTH_SHORT).show();
		}
		mSearchList.clear();
		mSearchAdapter.setDate();
	}
	
	/**
	 * Linear scan over all entries: with duplicate ids the last match wins, and with no match it
	 * returns 0, the first store.
	 */
	public int getMarkerID(String storeID) {
		int p = 0;
		int i = 0;
		for (i = 0; i < mListLaL.size(); i++){
			if (mListLaL.get(i).get("storeID").equals(storeID)){
				p = i;
			}
		}
		return p;
	}
	@Override
	public void onGetInputtips(List<Tip> inputTips, int rCode) {
		if (inputTips != null) {
			mSearchAdapter.setDate();
		}
	}
	
	/**
	 * Shows mSearchList directly; callers change that list and then call setDate so the ListView
	 * redraws.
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

			// Rows are inflated once and reused; the title and address views are looked up on
			// every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_amap_text, null);
				convertView.setBackgroundResource(R.drawable.general_selector);
			}
			TextView title = (TextView)  convertView.findViewById(R.id.text_map);
			TextView load = (TextView) convertView.findViewById(R.id.text_load);
			title.setText(mSearchList.get(position).get("title"));
			load.setText(mSearchList.get(position).get("addr"));
			return convertView;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (hasFocus) {
			mListView.setVisibility(View.VISIBLE);
			if (mStoreLinear != null) {
				if ( mStoreLinear.getVisibility()==View.VISIBLE) {
					mStoreLinear.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.store_info_out));
					mStoreLinear.setVisibility(View.INVISIBLE);
				}
			}
			imm.showSoftInputFromInputMethod(mLocationEdit.getWindowToken(), 0);
		} else {
			imm.hideSoftInputFromWindow(mLocationEdit.getWindowToken(), 0);
		}
	}
	
	public void entranceStore (View v) {
	}
	
	/**
	 * Refills mSearchList with every store whose title contains key, with case-sensitive matching,
	 * so an empty key matches all stores. Before a location fix it only shows a toast, leaving the
	 * list empty.
	 */
	public void  compareSecrch(String key) {
		mSearchList.clear();
		if (LocationFlag) {
			for (int i = 0;i < mListLaL.size();i++){
				if (mListLaL.get(i).get("title").contains(key)){
					mSearchList.add(mListLaL.get(i));
				}
			}
			mSearchAdapter.setDate();
		} else {
			Toast.makeText(getContext(), "定位失败，数据加载异常！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Writes guide_info as yes into the private guide prefs with a synchronous commit;
	 * getGuideInfo reads that value back, or its default before it has been saved.
	 */
	public void  saveGuideInfo() {
		SharedPreferences  sp = getContext().getSharedPreferences("guide", android.app.Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("guide_info", "yes");
		editor.commit();
	}
	
	public String    getGuideInfo() {
		SharedPreferences  sp = getContext().getSharedPreferences("guide", android.app.Activity.MODE_PRIVATE);
		return sp.getString("guide_info", "");
	}

	/**
	 * Adds a 20 dp high strip with a fixed hint over the map. The text size is a pixel count from
	 * dip2px(4), which setTextSize then reads as sp.
	 */
	public  void addGuideText() {
		final LinearLayout  linear = new LinearLayout(getContext());
		TextView textView = new TextView(getContext());
		linear.setBackgroundColor(0xfff2cfc8);
		textView.setTextSize(Density.getInstence(getContext()).dip2px(4));
		textView.setText("点击商店图标，查看商店详情");
		textView.setGravity(Gravity.CENTER);
		linear.addView(textView, LayoutParams.MATCH_PARENT,Density.getInstence(getContext()).dip2px(20));
		mMapView.addView(linear, LayoutParams.MATCH_PARENT,Density.getInstence(getContext()).dip2px(20));
	}
}
