/*
 * Shows the stores held in StoreCache on a map, and lets the user find their own position, zoom,
 * search for a place and open a store. onCreate turns the cached store list into mListLaL, one
 * string map per store whose "key" is its list index. setStoreFlag draws one marker per entry with
 * that index as its title, and onMarkerClick parses the title back to fill the info panel and set
 * mStoreFlag, which entranceStore then uses. setUpMap makes the activity the map's location
 * source, so the map calls activate, and each successful fix clears the map and redraws the store
 * markers plus an own-position marker. The buttons and search bar are built in code on the first
 * window focus change, after layout; typed text asks Inputtips for suggestions, and picking one
 * moves the camera there.
 */
package com.k1.store.page.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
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
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.k1.store.BaseActivity;
import com.k1.store.R;
import com.k1.store.cache.StoreCache;
import com.k1.store.map.LocationUtils;
import com.k1.store.page.address.SearchAdapter;
import com.k1.store.page.home.HomeActivity;
import com.k1.store.page.home.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import k1.frame.utils.Density;
import k1.frame.utils.LogUtils;

/**
 * 附近商店页面
 */
public class StoreListActivity extends BaseActivity implements
		LocationSource, AMap.OnCameraChangeListener,
		LocationUtils.LocationListener, AMapLocationListener,
		View.OnClickListener, AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener,
		TextWatcher, AdapterView.OnItemClickListener, Inputtips.InputtipsListener,
		View.OnFocusChangeListener {
	
	/********************* start location header 定位参数 *************************************/
	private LatLng mTarget;
	private FrameLayout mFrameLayout; // 定义帧布局
	private MapView mMapView;
	private ImageView mCenterView;
	private AMap mAMap = null;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private Button mButLocation, mButEnlarge, mButNarrow;
	/**
	 * Zoom level used by every camera move in this class; it starts at 13 and each press of a zoom
	 * button changes it by one.
	 */
	private int mZoom = 13;
	public List<com.k1.store.cache.StoreCache.Store> mListStore;
	/**
	 * One entry per store, in the same order as mListStore, so the "key" index kept here can be
	 * used directly as a position in mListStore.
	 */
	List<Map<String, String>> mListLaL = new ArrayList<Map<String, String>>();
	/**
	 * Index into mListStore of the store last tapped on the map; it stays 0 until a marker is
	 * tapped.
	 */
	private int mStoreFlag; // 标志商店位置
	private LinearLayout mStoreInfoLinear;
	private Button mScreen;

	//弹出商店信心界面
	TextView mStoreTitle;
	/**
	 * Only the title, address and business time views are set, by loadStoreInfo; the other panel
	 * text views are not set in this class.
	 */
	TextView mStoreActivity;
	TextView mStoreInfo;
	TextView mStoreBusiness;
	TextView mStoreHotline;
	TextView mStoreAdrr;
	
	
	/************************ start search 地址搜索**************************/
	private ListView mListView;
	private EditText mLocationEdit;
	private SearchAdapter mSearchAdapter;
	private Inputtips mInputtip;
	/**
	 * City passed with every suggestion request; it is set only when onRegeocodeSearched receives
	 * a non-null address.
	 */
	private String mCity;
	/**
	 * Copy of the latest suggestion list, read by onItemClick with the tapped row position.
	 */
	private List<Tip> mInputTips = new ArrayList<Tip>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_list_map);
		// Each store's coordinates stay strings here and are only parsed to doubles in
		// setStoreFlag, so a non-numeric value fails there with a NumberFormatException, not here.
		mListStore = StoreCache.getInstence().getStoreList();
		int counts = mListStore.size();
		for (int i = 0; i < counts; i++) {
			Map<String, String> mMap = new HashMap<String, String>();
			String latitude = mListStore.get(i).getInfo().getLatitude();
			String longitude = mListStore.get(i).getInfo().getLongitude();
			String title = mListStore.get(i).getInfo().getName();
			mMap.put("latitude", latitude);
			mMap.put("longitude", longitude);
			mMap.put("title", title);
			mMap.put("storeID", mListStore.get(i).getStoreID());
			// The index is kept as text because it later becomes the marker title; for the third
			// store the key is "2".
			mMap.put("key", i+"");  
			mListLaL.add(mMap);
		}
		mFrameLayout = (FrameLayout) findViewById(R.id.frame_store_list);
		// initViews must run first because it looks up mMapView, on which getMap is then called.
		initViews(); // 初始化控件
		if (mAMap == null) {			
			mAMap = mMapView.getMap();
			mAMap.setOnCameraChangeListener(this);
			// MapView needs its onCreate call with the saved state before it draws; onDestroy
			// below ends the same lifecycle.
			mMapView.onCreate(savedInstanceState);
			setUpMap();
		}
	}
	

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Called by the map once setUpMap enables my-location. The client is built only when none
		// exists, on the first call or after deactivate nulled it; later calls just replace the
		// listener, and fixes arrive in onLocationChanged.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this.getBaseContext());
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			// 设置定位模式为高精度模式
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption); // 设置定位参数
			mlocationClient.startLocation();
		}
	}

	
	/**
	 * 在地图上标出所有商店
	 */
	public void setStoreFlag() {
		// The icon bitmap is decoded once and shared by every marker. Each marker's title is its
		// index in mListLaL, which onMarkerClick reads back; clearing the map removes these
		// markers, so the methods that clear it call this again.
		BitmapFactory bitmapFactory = new BitmapFactory();
		Bitmap bit = bitmapFactory.decodeResource(getResources(), R.drawable.mark_icon);
		for (int i = 0; i < mListLaL.size(); i++) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(Double.parseDouble(mListLaL
					.get(i).get("latitude")), Double
					.parseDouble(mListLaL.get(i).get("longitude"))));
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bit));
			markerOptions.title(mListLaL.get(i).get("key"));
			mAMap.setOnMarkerClickListener(this);
			mAMap.addMarker(markerOptions);
		}
	}

	public void initData() {
		
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) { // 在其他布局加载完成
		super.onWindowFocusChanged(hasFocus);
		// This runs each time the window gains or loses focus; the first time, the map view has been
		// laid out and has a real height, and the markers, buttons and search bar are added once.
		if (mScreen == null) {
			setStoreFlag();
			setLocation();
			addSearch();
		}
	}


	/**
	 * 增加地址搜索
	 */
	public void addSearch() {
		// Suggestions requested through this Inputtips come back in onGetInputtips.
		mInputtip = new Inputtips(this.getBaseContext(), this);

		SearchView mSearchView = new SearchView(this.getBaseContext());
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP);
		// The search view is 50 dp tall with 10 dp on every side, inside a red wrapper pinned to
		// the top of the frame layout, over the map.
		FrameLayout.LayoutParams FL = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				Density.getInstence(this.getBaseContext()).dip2px(50));
		FL.topMargin = Density.getInstence(this.getBaseContext()).dip2px(10);
		FL.bottomMargin = Density.getInstence(this.getBaseContext())
				.dip2px(10);
		FL.leftMargin = Density.getInstence(this.getBaseContext()).dip2px(10);
		FL.rightMargin = Density.getInstence(this.getBaseContext())
				.dip2px(10);
		FrameLayout mFL = new FrameLayout(this.getBaseContext());
		mFL.setBackgroundColor(Color.RED); // 显示布局
		mFL.addView(mSearchView, FL);
		mFrameLayout.addView(mFL, flp);

		mLocationEdit = mSearchView.getSearchText();
		// The edit box reports text changes to onTextChanged, focus to onFocusChange and clicks to
		// onClick; the search button also calls onClick.
		mLocationEdit.addTextChangedListener(this);
		mLocationEdit.setOnFocusChangeListener(this);
		mLocationEdit.setOnClickListener(this);
		mSearchView.getSearchButton().setOnClickListener(this);
	}

	public void initViews() {
		mMapView = (MapView) findViewById(R.id.list_store_amap); // 地图控件
		mListView = (ListView) findViewById(R.id.listview_map);
		mListView.setSelector(android.R.color.transparent); // 设置ListView 选中颜色透明
		mSearchAdapter = new SearchAdapter(this.getBaseContext());
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mSearchAdapter);
		
		//商店信息
		mStoreTitle = (TextView) findViewById(R.id.title_text);
		mStoreActivity = (TextView)findViewById(R.id.activites_text);
		mStoreInfo = (TextView) findViewById(R.id.stroe_info_text);
		mStoreBusiness = (TextView) findViewById(R.id.business_text);
		mStoreHotline = (TextView) findViewById(R.id.hotline_text);
		mStoreAdrr= (TextView) findViewById(R.id.address_text);
		// The store info panel is taken to be the layout that holds the title text, so showing or
		// hiding mStoreInfoLinear shows or hides every field in it.
		mStoreInfoLinear = (LinearLayout) mStoreTitle.getParent();
		
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location)); // 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		// A fill with zero alpha and a stroke width of zero leave the accuracy circle around the
		// position icon invisible.
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
		myLocationStyle.anchor(0, 0); // 设置小蓝点的锚点
		myLocationStyle.strokeWidth(0); // 设置圆形的边框粗细
		mAMap.setMyLocationStyle(myLocationStyle); // 修改定位显示的图标样式
		// Setting the location source together with setMyLocationEnabled(true) below is what makes
		// the map call activate; clear runs before any store markers exist.
		mAMap.setLocationSource(this); // 设置定位资源
		mAMap.clear();
		mAMap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
		mAMap.getUiSettings().setZoomControlsEnabled(false); // 设置地图上的缩放区域是否显示
		mAMap.setMyLocationEnabled(true); // true 定位
	}

	public void initmCenterView() { // 初始化 住址地址
		if (mCenterView == null) {
			mCenterView = new ImageView(this.getBaseContext());
			mCenterView.setImageResource(R.drawable.location_map);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER | Gravity.BOTTOM); // 使marker 显示在地图中心
			// Half the map height as a bottom margin lifts the bottom-anchored icon so its lower
			// edge sits at the map centre; a height of 800 px gives a 400 px margin. The map must
			// already be laid out, or getHeight returns 0.
			params.bottomMargin = mMapView.getHeight() / 2;
			LogUtils.d("mMapView.getHeight()" + mMapView.getHeight());
			mMapView.addView(mCenterView, params);
		}
	}

	/**
	 * 定位按钮设置
	 */
	public void setLocation() {
		LinearLayout mLinear = new LinearLayout(this.getBaseContext());
		// Width is 40 dp and serves as both button size and bottom margin; px is 12 dp and serves
		// as side and top spacing.
		int Width = Density.getInstence(this.getBaseContext()).dip2px(40);
		int px = Density.getInstence(this.getBaseContext()).dip2px(12);
		mLinear.setOrientation(LinearLayout.VERTICAL);

		FrameLayout.LayoutParams pLinear = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.BOTTOM);
		pLinear.bottomMargin = Width;

		// 加入商店选择图标
		mScreen = new Button(this.getBaseContext());
		// mScreen toggles the store panel in onClick; once it is non-null, onWindowFocusChanged
		// stops building these controls again.
		mScreen.setOnClickListener(this);
		mScreen.setBackgroundResource(R.drawable.screen);
		FrameLayout.LayoutParams mScreenParams = new FrameLayout.LayoutParams(
				Width, Width, Gravity.BOTTOM);
		mScreenParams.bottomMargin = Width;
		mScreenParams.leftMargin = px;
		
		// 定位
		mButLocation = new Button(this.getBaseContext()); 
		mButLocation.setBackgroundResource(R.drawable.location_get);
		mButLocation.setOnClickListener(this);
		FrameLayout.LayoutParams pLocation = new FrameLayout.LayoutParams(Width, Width, Gravity.RIGHT | Gravity.TOP);
		// Top margin of 24 dp (twice px) and right margin of 12 dp.
		pLocation.topMargin = px*2;
		pLocation.rightMargin = px;

		mMapView.addView(mButLocation, mScreenParams);
		mMapView.addView(mScreen, pLocation);

		// 图像放大
		mButEnlarge = new Button(this.getBaseContext());
		mButEnlarge.setBackgroundResource(R.drawable.location_enlarge);
		mButEnlarge.setOnClickListener(this);
		LinearLayout.LayoutParams pEnlarge = new LinearLayout.LayoutParams(
				Width, Width, 5f); // 第三个参数为权重
		pEnlarge.topMargin = px;
		pEnlarge.rightMargin = px;
		mLinear.addView(mButEnlarge, pEnlarge);

		// 图像缩小
		mButNarrow = new Button(this.getBaseContext());
		mButNarrow.setOnClickListener(this);
		mButNarrow.setBackgroundResource(R.drawable.location_narrow);
		LinearLayout.LayoutParams pnarrow = new LinearLayout.LayoutParams(
				Width, Width, 85f);
		pnarrow.topMargin = px;
		pnarrow.rightMargin = px;
		mLinear.addView(mButNarrow, pnarrow);

		// The zoom column sits at the bottom right, lifted 40 dp above the bottom edge.
		mMapView.addView(mLinear, pLinear);
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// The listener is cleared so that onLocationChanged ignores any later callback; the client
		// is destroyed and nulled so the next activate builds a new one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	/**
	 * Keeps mTarget at the centre the camera settles on after any pan or zoom, so the zoom buttons
	 * zoom around what the user sees.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		mTarget = position.target; // 记录地图中心点
	}

	/**
	 * Fixes are ignored while no map listener is attached. A successful fix clears the map,
	 * redraws the store markers, adds an untitled own-position marker, centres the camera on it at
	 * mZoom and stops the client, so later movement does not reset the map; the location button
	 * starts it again. Failures are only logged with their code and message.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
				mAMap.clear();

				// 添加我的位置，并且初始化商店位置
				setStoreFlag();
				BitmapFactory bitmapFactory = new BitmapFactory();
				Bitmap bitMap = bitmapFactory.decodeResource(getResources(),
						R.drawable.location_map);
				LatLng latlng = new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude()); // 定位经纬度
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitMap));
				markerOptions.position(latlng);
				mAMap.addMarker(markerOptions);
				mTarget = latlng;
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,
						mZoom)); // 移动到定位位置
				mlocationClient.stopLocation();
			} else {
				String errText = getString(R.string.local_failue)
						+ amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	@Override
	public void onClick(View v) {
		LatLng latlng;
		try {
			// Before any fix or camera change mTarget is null; the resulting NullPointerException
			// is caught and the fixed fallback coordinate below becomes the centre.
			latlng = new LatLng(mTarget.latitude, mTarget.longitude);
		} catch (Exception e) {
			latlng = new LatLng(39.56, 116.24);
		}

		if (v == mButLocation) {
			mlocationClient.startLocation();
		} else if (v == mButEnlarge) {
			// Enlarge adds one level unless mZoom already exceeds the map's maximum, in which case
			// it is set to that maximum, cast down to int.
			if (mZoom > mAMap.getMaxZoomLevel()) {
				mZoom = (int)mAMap.getMaxZoomLevel();
			}else{
				mZoom = mZoom + 1;			
			}
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, mZoom));
		} else if (v == mButNarrow) {
			// Shrink subtracts one level and stops at 0.
			if (mZoom <= 0) {
				mZoom = 0;
			}else {
				mZoom = mZoom - 1;
			}
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, mZoom));
		} else if (v == mLocationEdit) {
			// onItemClick makes the edit box unfocusable after a choice, so a tap has to restore
			// focusability before focus can return and show the suggestion list again.
			mLocationEdit.setFocusable(true);
			mLocationEdit.setFocusableInTouchMode(true);
			mLocationEdit.requestFocus();
		}else if (v == mScreen) {
			// mScreen flips the store panel between visible and gone.
			if(mStoreInfoLinear.getVisibility() == View.VISIBLE){
				mStoreInfoLinear.setVisibility(View.GONE);
			}else {
				mStoreInfoLinear.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 装载商店信息	
	 * @param posintion
	 */
	public void loadStoreInfo(int posintion){
		// posintion must be a valid index in mListStore; it comes from a marker title, so it
		// follows the order set in onCreate.
		mStoreTitle.setText(mListStore.get(posintion).getInfo().getName());
		mStoreAdrr.setText(mListStore.get(posintion).getInfo().getAddress());
		mStoreBusiness.setText(mListStore.get(posintion).getInfo().getBusinessTime());
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		String title = marker.getTitle();
		// The own-position and chosen-place markers have no title and stand for no store.
		if (title == null) return false;

		mStoreInfoLinear.setVisibility(View.VISIBLE);
		// A title of "5" gives mStoreFlag 5, the sixth store in mListStore. Returning false leaves
		// the click unconsumed by this listener.
		mStoreFlag = Integer.parseInt(title);
		loadStoreInfo(mStoreFlag);
		return false;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
	}

	@Override
	public void onLocationError() {
	}

	@Override
	public void onLocation(double x, double y) {
	}

	@Override
	public void onRegeocodeSearched(String code, String city, String address) {
		// On a non-null address the watcher is removed around setText, so filling in the address
		// does not reach onTextChanged and send a request; the cursor is then moved to the end.
		// The city kept here scopes later requests.
		if (address != null) {
			mLocationEdit.removeTextChangedListener(this);
			mLocationEdit.setText(address);
			Editable etable = mLocationEdit.getText();
			Selection.setSelection(etable, etable.length());
			mLocationEdit.addTextChangedListener(this);
			mCity = city;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			// Every edit, deletions included, sends the whole current text as a new request, with
			// results arriving in onGetInputtips; exceptions are only printed.
			mInputtip.requestInputtips(s.toString(), mCity);
		} catch (AMapException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list is hidden first, so it stays hidden even if the chosen tip fails below.
		mListView.setVisibility(View.GONE); // 隐藏
		LatLonPoint point = mInputTips.get(position).getPoint();
		// Clearing removes the store markers as well, so they are added again before the chosen place.
		mAMap.clear();
		setStoreFlag();
		try {
			// A tip without a point fails here on a null dereference, which the catch turns into a
			// toast; by then the map has already been cleared and the stores redrawn.
			LatLng latlng = new LatLng(point.getLatitude(),
					point.getLongitude()); // 经纬度
			MarkerOptions markerOptions = new MarkerOptions();
			BitmapFactory bitmapFactory = new BitmapFactory();
			Bitmap bitMap = bitmapFactory.decodeResource(getResources(),
					R.drawable.location_map);
			markerOptions
					.icon(BitmapDescriptorFactory.fromBitmap(bitMap)); // 设置显示图片
			markerOptions.position(latlng);
			mAMap.addMarker(markerOptions);
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, mZoom));

			// The watcher is still attached, so clearing the text sends one request with empty
			// text; the box then stays unfocusable until onClick restores it.
			mLocationEdit.setText("");
			mLocationEdit.setFocusable(false);
		} catch (Exception e) {
			Toast.makeText(this.getBaseContext(), "获取地名失败，请重新输入", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetInputtips(List<Tip> inputTips, int index) {
		// A null list leaves the previous suggestions shown. The same tips go to both mInputTips
		// and the adapter, so a row position in onItemClick points to the same tip in each.
		if (inputTips != null) {
			mInputTips.clear();
			mInputTips.addAll(inputTips);
			LogUtils.d("inputTips" + inputTips.size());
			mSearchAdapter.setData(inputTips);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus acts; losing focus leaves the list and panel as they are.
		if (hasFocus) { // 如果当前获取焦点
			mListView.setVisibility(View.VISIBLE);
			mStoreInfoLinear.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 点击进入商店
	 * @param v
	 */
	public void entranceStore(View v){
		 // Opens the home screen for the store at mStoreFlag and passes its storeID; if no marker
		 // was tapped this is the first store, so mListStore must not be empty.
		 Intent intent = new Intent(StoreListActivity.this,HomeActivity.class);  
         // 携带商店ID
         intent.putExtra("storeID", mListStore.get(mStoreFlag).getStoreID());  
         
         startActivity(intent);  
	}

	@Override
	protected void onDestroy() {
		// deactivate stops and destroys the location client before the map view itself is
		// destroyed.
		super.onDestroy();
		deactivate();
		mMapView.onDestroy();
	}
}
