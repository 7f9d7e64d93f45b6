/*
 * Lets the user pick a delivery address on an AMap map with a fixed centre pin. Each time the
 * camera stops, the map centre is reverse-geocoded and the list below shows that address plus
 * nearby POIs. Tapping a row writes its address and coordinates into the cached Location and
 * finishes the activity. The title's right view toggles a search mode that hides the map and feeds
 * each keystroke into input-tip queries; choosing a tip moves the camera, which leads to a new
 * lookup. onCreate must run first because it inflates the layout and obtains the map; activate
 * creates the location client whose first fix centres the map.
 */
package com.k1.store.page.address;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.k1.store.R;
import com.k1.store.cache.AddressInfoCache;
import com.k1.store.map.LocationUtils;
import com.k1.store.obj.Location;
import com.k1.store.page.GeneralView;
import com.k1.store.utils.TipsUtils;
import com.k1.store.widget.CustomLoading;

import java.util.ArrayList;
import java.util.List;

import k1.frame.PageActivity;
import k1.frame.interfaces.IActivity;
import k1.frame.utils.Density;
import k1.frame.utils.LogUtils;
import k1.frame.views.Title;

public class GpsView extends GeneralView implements View.OnClickListener,
		LocationUtils.LocationListener, IActivity.onCreateListener, Inputtips.InputtipsListener,
		TextWatcher, LocationSource, AdapterView.OnItemClickListener,
		AMapLocationListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

	private LatLonPoint mLatLonPoint;
	private LinearLayout mLinearView;
	private GeocodeSearch mGeocoderSearch;
	private String mCity = "";
	/**
	 * True while the map and address list are showing, false while the search overlay is open;
	 * onClick and onItemClick flip it together with the view visibility.
	 */
	private boolean mSearchClosed = true;
	private AMapLocationClientOption mLocationOption;
	private Button mButEnlarge, mButNarrow, mButLocation;
	private ListView mListViewTitle, mListViewLoad;
	private InfoListViewAdapter mInfoListViewAdapter;
	private SearchAdapter mSearchAdapter;
	private MapView mMapView;
	private AMap mAMap;
	private EditText mEditText, mLocationEdit;
	private ImageView mCenterView;
	private AMapLocationClient mlocationClient;
	private LocationSource.OnLocationChangedListener mListener;
	private RegeocodeResult mRegeocodeResult;
	private TextView mRightview;
	private FrameLayout mFrameLayout;
	private Inputtips mInputtips;
	/**
	 * GpsView's own copy of the latest tips, indexed by row position in onItemClick.
	 */
	private List<Tip> mInputTips = new ArrayList<>();
	private LatLng mTarget;
	/**
	 * Starts at 13; each zoom button press changes it by one, and location fixes reuse it.
	 */
	private int mZoom = 13;
	private CustomLoading mLoading;
	private Location mLocation;
	private Context context;

	public GpsView(Context context) {
		super(context);
		mLoading = new CustomLoading(context);
		// save writes into this cached object in place rather than replacing it.
		mLocation = AddressInfoCache.getInstence().getLocation();
		this.context = context;
	}

	private void setUpMap() {
		// Uses a fully transparent accuracy fill and zero stroke width, and turns off the built-in
		// locate and zoom controls because setLocation adds its own buttons. Registering this view
		// as the LocationSource is what makes activate start the location client.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.search_frame_background));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.anchor(0, 0);
		myLocationStyle.strokeWidth(0);
		mAMap.setMyLocationStyle(myLocationStyle);
		mAMap.setLocationSource(this);
		mAMap.clear();
		mAMap.getUiSettings().setMyLocationButtonEnabled(false);
		mAMap.getUiSettings().setZoomControlsEnabled(false);
		mAMap.setMyLocationEnabled(true);
	}

	/**
	 * 初始化控件
	 */
	public void initViews(Context context) {
		// This list shows the reverse-geocode results; its clicks go to onItemClick.
		mListViewTitle = (ListView) findViewById(R.id.list_map);
		mListViewTitle.setSelector(android.R.color.transparent);
		mInfoListViewAdapter = new InfoListViewAdapter(getActivity());
		mListViewTitle.setOnItemClickListener(this);
		mListViewTitle.setAdapter(mInfoListViewAdapter);
	}

	public void initmCenterView() {
		// Called on window focus, on camera stop and after each geocode result, but the null check
		// builds the pin and buttons only once. The pin is anchored at the bottom with a bottom
		// margin of half the map height, so its tip sits on the map centre. On an 800 px tall map
		// the margin is 400 px.
		if (mCenterView == null) {
			mCenterView = new ImageView(getContext());
			mCenterView.setImageResource(R.drawable.location_map);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL);
			params.bottomMargin = mMapView.getHeight() / 2;
			LogUtils.d("mMapView.getHeight()" + mMapView.getHeight());
			mMapView.addView(mCenterView, params);
			setLocation();
		}
	}

	public void setLocation() {
		// Builds the column of right-hand buttons: each is 40 dp square, and margins are multiples
		// of 12 dp. The locate button sits 24 dp from the top.
		LinearLayout linner = new LinearLayout(getContext());
		int width = Density.getInstence(getContext()).dip2px(40);
		int height = Density.getInstence(getContext()).dip2px(12);
		linner.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams pLinear = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
		mButLocation = new Button(getContext());
		mButLocation.setBackgroundResource(R.drawable.location_get);
		mButLocation.setOnClickListener(this);
		LinearLayout.LayoutParams pLocation = new LinearLayout.LayoutParams(
				width, width, 53);
		pLocation.topMargin = height * 2;
		pLocation.rightMargin = height;
		linner.addView(mButLocation, pLocation);

		mButEnlarge = new Button(getContext());
		mButEnlarge.setBackgroundResource(R.drawable.location_enlarge);
		mButEnlarge.setOnClickListener(this);
		LinearLayout.LayoutParams pEnlarge = new LinearLayout.LayoutParams(
				width, width, 5);
		// Pushes the zoom pair toward the vertical middle. At density 3, width is 120 px, so on a
		// 900 px map the enlarge button sits 450 − 120 = 330 px below the locate button.
		pEnlarge.topMargin = mMapView.getHeight() / 2 - width;
		pEnlarge.rightMargin = height;
		linner.addView(mButEnlarge, pEnlarge);

		mButNarrow = new Button(getContext());
		mButNarrow.setOnClickListener(this);
		mButNarrow.setBackgroundResource(R.drawable.location_narrow);
		LinearLayout.LayoutParams pnarrow = new LinearLayout.LayoutParams(
				width, width, 85);
		pnarrow.topMargin = height;
		pnarrow.rightMargin = height;
		linner.addView(mButNarrow, pnarrow);

		mMapView.addView(linner, pLinear);
	}

	/**
	 * The right view is hooked up before the layout is inflated into this view and the children
	 * are looked up. The map is fetched only once, and mMapView.onCreate receives the saved state
	 * before setUpMap runs.
	 */
	@Override
	public void onCreate(Bundle saveInstanceState) {
		Title title = ((PageActivity) getActivity()).getTitleView();
		if (title != null) {
			mRightview = (TextView) title.getRightView();
			mRightview.setOnClickListener(this);
		}		
		LayoutInflater.from(context).inflate(R.layout.activity_framelayout_map, this);
		mMapView = (MapView) findViewById(R.id.amap);
		mFrameLayout = (FrameLayout) findViewById(R.id.frame_layout);
		initViews(context);
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			mAMap.setOnCameraChangeListener(this);
			mMapView.onCreate(saveInstanceState);
			setUpMap();
		}
	}

	/**
	 * Runs on every opening of search, so each opening creates a new Inputtips and a new overlay.
	 * Earlier overlays stay in the frame with visibility GONE. The map and address list are hidden
	 * while the overlay shows.
	 */
	private void initSearchView() {
		mInputtips = new Inputtips(context, this);

		mLinearView = new LinearLayout(context);
		mLinearView.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP
						| Gravity.CENTER_HORIZONTAL);
		mEditText = new EditText(context);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mEditText.setHint(getString(R.string.search_hint));
		mEditText.setSingleLine();
		mEditText.setGravity(Gravity.CENTER);
		mEditText.setBackgroundResource(R.drawable.search_shape);
		mEditText.addTextChangedListener(this);
		mListViewLoad = new ListView(context);
		mSearchAdapter = new SearchAdapter(context);
		mListViewLoad.setAdapter(mSearchAdapter);
		mListViewLoad.setSelector(android.R.color.transparent);
		mListViewLoad.setBackgroundColor(Color.WHITE);
		mListViewLoad.setOnItemClickListener(this);
		LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = Density.getInstence(getContext()).dip2px(10);
		searchParams.leftMargin = margin;
		searchParams.rightMargin = margin;
		searchParams.bottomMargin = margin;
		searchParams.topMargin = margin;

		mLinearView.addView(mEditText, searchParams);
		mLinearView.addView(mListViewLoad);
		mFrameLayout.addView(mLinearView, params);

		findViewById(R.id.amap).setVisibility(View.GONE);
		findViewById(R.id.list_map).setVisibility(View.GONE);
	}

	/**
	 * Dispatches on view identity: locate, zoom in and zoom out; any other view, meaning the
	 * title's right view, toggles search.
	 */
	@Override
	public void onClick(View v) {
		// mTarget is set only in onCameraChangeFinish; before the first camera change the zoom
		// buttons keep the map's own centre.
		LatLng latlng = mTarget != null ? mTarget : mAMap.getCameraPosition().target;

		if (v == mButLocation) {
			// Restarts the client; the next good fix in onLocationChanged recentres the map and
			// stops the client again.
			mlocationClient.startLocation();
		} else if (v == mButEnlarge) {
			if (mZoom > mAMap.getMaxZoomLevel()) {
				mZoom = (int) mAMap.getMaxZoomLevel();
			} else {
				mZoom++;
			}
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, mZoom));
		} else if (v == mButNarrow) {
			// Zoom out stops at 0: from 1 it goes to 0, and further presses keep it there.
			if (mZoom <= 0) {
				mZoom = 0;
			} else {
				mZoom--;
			}
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, mZoom));
		} else {
			// Opening search builds the overlay, focuses the edit box and relabels the toggle with
			// the cancel text.
			if (mSearchClosed) {
				initSearchView();
				mEditText.setFocusable(true);
				mEditText.setFocusableInTouchMode(true);
				mEditText.requestFocus();
				mSearchClosed = false;
				mRightview.setText("  " + getString(R.string.search_cancel) + "  ");
			} else {
				// Closing search hides the keyboard and overlay, shows the map and list again, and
				// restores the toggle label.
				hideInput();
				mLinearView.setVisibility(View.GONE);
				findViewById(R.id.amap).setVisibility(View.VISIBLE);
				findViewById(R.id.list_map).setVisibility(View.VISIBLE);
				mRightview.setText(getString(R.string.search_hint) + "  ");
				mSearchClosed = true;
			}
		}
	}

	// 保存
	private void save(String address, double lat, double lon) {
		if (TextUtils.isEmpty(address)) {
			TipsUtils.showToast(getActivity(), "请输入送货地址");
			return;
		}
		mLocation.setLat(lat + "");
		mLocation.setLon(lon + "");
		mLocation.setAddress(address);
		getActivity().finish();
	}

	@Override
	public void onLocation(double latitude, double longtitude) {
		// The point is only kept and logged; nothing else here reads it.
		mLatLonPoint = new LatLonPoint(latitude, longtitude);
		LogUtils.d("lat :" + mLatLonPoint.getLatitude() + ",lon :"
				+ mLatLonPoint.getLongitude());
	}

	@Override
	public void onRegeocodeSearched(String cityCode, String city,
			String address) {
		// The watcher is removed around setText so this programmatic change does not send an
		// input-tip request. The cursor is then moved to the end, and the city is kept to scope
		// later tip queries.
		if (address != null) {
			mLocationEdit.removeTextChangedListener(this);
			mLocationEdit.setText(address);
			Editable etext = mLocationEdit.getText();
			Selection.setSelection(etext, etext.length());
			mLocationEdit.addTextChangedListener(this);
			mCity = city;
		}
		// The loading indicator is dismissed whether or not an address came back.
		mLoading.cancel();
	}

	@Override
	public void onLocationError() {
		TipsUtils.showToast(getActivity(), getString(R.string.failue_info));
		mLoading.cancel();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each text change sends a tip query for the whole text, scoped by mCity, which is empty
		// until a city has been stored. Failures are only printed.
		try {
			mInputtips.requestInputtips(s.toString(), mCity);
		} catch (AMapException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGetInputtips(List<Tip> inputTips, int code) {
		// A null result leaves the previous tips in place. Both lists get the same tips, so
		// search-list positions line up with mInputTips.
		if (inputTips != null) {
			mInputTips.clear();
			mInputTips.addAll(inputTips);
			LogUtils.d("inputTips" + inputTips.size());
			mSearchAdapter.setData(inputTips);
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map's listener is refreshed on every call, but the high-accuracy client is built
		// only while none exists.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(context);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}		
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Gaining focus is the first point where the pin and buttons are placed, after layout has
		// given the map view a height.
		if (hasWindowFocus) {
			initmCenterView();
		}
	}

	@Override
	public void deactivate() {
		// Stops and releases the client and clears the field, so a later activate builds a new
		// client.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// On success the fix goes to the map's own location marker, and the camera centres on it
		// at the current mZoom. Overlays are then cleared and the client is stopped, which makes
		// each start a single fix. Errors are only logged.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);
				LatLng latlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,mZoom));
				mAMap.clear();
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
	public void onCameraChange(CameraPosition position) {
	}

	public void getAddress(final LatLng target) {
		// A new GeocodeSearch is made on each call for a 200 m radius query; the result arrives
		// asynchronously in onRegeocodeSearched(RegeocodeResult, int).
		LatLonPoint lat = new LatLonPoint(target.latitude, target.longitude);
		mGeocoderSearch = new GeocodeSearch(getActivity());
		mGeocoderSearch.setOnGeocodeSearchListener(this);
		RegeocodeQuery query = new RegeocodeQuery(lat, 200, GeocodeSearch.AMAP);
		mGeocoderSearch.getFromLocationAsyn(query);
	}

	public void getAddressInfo() {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Each stop of the camera halts location updates so a fix does not move the map again. It
		// also records the centre for the zoom buttons, makes sure the pin exists and geocodes the
		// centre.
		mlocationClient.stopLocation();
		mTarget = position.target;
		initmCenterView();
		getAddress(position.target);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		LogUtils.d(geocodeResult.toString());
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		// On failure a toast is shown and the existing address list stays as it was.
		if (rCode != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null) {
			TipsUtils.showToast(getActivity(), getString(R.string.failue_info));
			return;
		}
		mRegeocodeResult = regeocodeResult;
		RegeocodeAddress regeocodeAddress = mRegeocodeResult.getRegeocodeAddress();
		RegeocodeQuery regeocodeQuery = mRegeocodeResult.getRegeocodeQuery();
		List<Address> addressList = new ArrayList<>();
		// Row 0 is the queried point itself, with its formatted address labelled as the current
		// position; InfoListViewAdapter colours this row differently. The POI rows follow in the
		// order the result lists them.
		addressList.add(new Address(regeocodeAddress.getFormatAddress(), "当前位置", regeocodeQuery.getPoint().getLatitude(), regeocodeQuery.getPoint().getLongitude()));
		for (PoiItem item : mRegeocodeResult.getRegeocodeAddress().getPois()) {
			addressList.add(new Address(item.getTitle(), item.getSnippet(), item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
		}
		mInfoListViewAdapter.update(addressList);
		// Scrolls back to the top so the current-position row is visible after each update.
		mListViewTitle.setSelection(0);
		initmCenterView();
	}

	/**
	 * One row of the address list: a title line, a secondary line, and the coordinates handed to
	 * save.
	 */
	static class Address {
		String address;
		String snippet;
		double lat;
		double lon;
		
		public Address(String address, String snippet, double lat, double lon) {
			this.address = address;
			this.snippet = snippet;
			this.lat = lat;
			this.lon = lon;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both lists share this handler and are told apart by parent.
		if (parent == mListViewLoad) {
			// The position indexes mInputTips, which onGetInputtips keeps in step with the search
			// adapter.
			// A keyword-only tip carries no point; the map then stays where it is.
			LatLonPoint latLonPoint = mInputTips.get(position).getPoint();
			if (latLonPoint != null) {
				LatLng latlng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 13));
			}

			// Picking a tip closes search the same way the toggle's close branch does.
			mSearchClosed = true;
			mRightview.setText(getString(R.string.search_hint) + "  ");
			hideInput();
			mLinearView.setVisibility(View.GONE);
			findViewById(R.id.amap).setVisibility(View.VISIBLE);
			findViewById(R.id.list_map).setVisibility(View.VISIBLE);
		} else if (parent == mListViewTitle) {
			// InfoListViewAdapter.getView tags each row with its Address, so the clicked view
			// carries its own data.
			Address address = (Address) view.getTag();
			save(address.address, address.lat, address.lon);
		}
	}

	/**
	 * 关闭软键盘
	 */
	public void hideInput() {
		// Both callers run only after initSearchView has created mEditText, whose window token is
		// used here.
		InputMethodManager inputMethodManager = (InputMethodManager) context.getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

}
