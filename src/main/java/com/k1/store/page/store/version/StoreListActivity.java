/*
 * Shows the cached stores as markers on an AMap 2D map, together with the user's own position,
 * zoom and locate buttons, a store info panel and a place search bar. onCreate copies each store's
 * coordinates, name, ID and list index into mListLaL. setStoreFlag turns those entries into
 * markers titled with the index, and onMarkerClick parses the title back to fill the panel and set
 * mStoreFlag, which entranceStore uses to open HomeActivity. Location follows the LocationSource
 * contract: the map calls activate, the client reports to onLocationChanged, which centres the
 * camera once per start, and deactivate releases the client. Typed text requests input tips, which
 * fill the list, and choosing one drops a marker there; since clear() wipes every marker, each
 * path that clears re-adds the store markers.
 */
package com.k1.store.page.store.version;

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
 * The activity passes itself as the listener to the map, the location client, the search field,
 * the tip list and the input tip requester, so each event arrives at one of the callbacks below.
 */
public class StoreListActivity extends BaseActivity implements
        LocationSource, AMap.OnCameraChangeListener,
        LocationUtils.LocationListener, AMapLocationListener, View.OnClickListener, AMap.OnMarkerClickListener,
        GeocodeSearch.OnGeocodeSearchListener, TextWatcher, AdapterView.OnItemClickListener, Inputtips.InputtipsListener,
        View.OnFocusChangeListener {

    private MapView mMapView;
    private AMap mAMap;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged does nothing while it is null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Current camera centre, updated by onCameraChangeFinish and by a successful fix; the zoom
     * buttons zoom around it, and it stays null until one of those runs.
     */
    private LatLng mTarget;
    private ListView mListView;
    private Button mButLocation, mButEnlarge, mButNarrow, mScreen;
    private FrameLayout mFrameLayout;
    private ImageView mCenterView;
    private Inputtips mInputtip;
    private EditText mLocationEdit;
    /**
     * City from the last reverse-geocode callback, passed along with each input tip request; it
     * stays null until onRegeocodeSearched receives an address.
     */
    private String mCity;
    private SearchAdapter mSearchAdapter;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private View mStoreInfoLinear;
    /**
     * Zoom level used by every camera move here; it starts at 13 and changes by one step per zoom
     * button press.
     */
    private int mZoom = 13;
    /**
     * Holds the same tips the adapter shows, so a list position in onItemClick indexes the
     * matching tip.
     */
    private List<Tip> mInputTips = new ArrayList<Tip>();
    /**
     * One entry per store, in the same order as mListStore, with coordinates kept as strings until
     * setStoreFlag parses them.
     */
    List<Map<String, String>> mListLaL = new ArrayList<Map<String, String>>();

    // 商店信息
    TextView mStoreTitle, mStoreAdrr, mStoreHotline, mStoreBusiness,
            mStoreInfo, mStoreActivity;
    /**
     * Taken from StoreCache in onCreate; its indexes line up with mListLaL and with the marker
     * titles.
     */
    public List<StoreCache.Store> mListStore;
    /**
     * Index of the last clicked store marker; it is 0 until a marker is clicked, so entranceStore
     * then uses the first store.
     */
    private int mStoreFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list_map);
        // Each store is flattened into a string map so markers can be rebuilt after every clear()
        // without going back to the store objects.
        mListStore = StoreCache.getInstence().getStoreList();
        int counts = mListStore.size();
        for (int i = 0; i < counts; i++) {
            Map<String, String> map = new HashMap<String, String>();
            String latitude = mListStore.get(i).getInfo().getLatitude();
            String longitude = mListStore.get(i).getInfo().getLongitude();
            String title = mListStore.get(i).getInfo().getName();
            map.put("latitude", latitude);
            map.put("longitude", longitude);
            map.put("title", title);
            map.put("storeID", mListStore.get(i).getStoreID());
            // The index becomes the marker title: the third store gets "2", which onMarkerClick
            // parses back to index 2.
            map.put("key", i + "");
            mListLaL.add(map);
        }
        // The root frame is kept so addSearch can later place the search bar on top of it.
        mFrameLayout = (FrameLayout) findViewById(R.id.frame_store_list);
        initViews();
        // The map is set up only when mAMap is still null; setUpMap registers this activity as
        // location source and turns on my-location, which is what leads the map to call activate.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.setOnCameraChangeListener(this);
            mMapView.onCreate(savedInstanceState);
            setUpMap();
        }

    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getBaseContext());
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();//异步获取定位结果
        }
    }

    /**
     * Decodes the marker icon once and reuses it for every store marker; a latitude or longitude
     * that is not a number makes parseDouble throw NumberFormatException.
     */
    public void setStoreFlag() {
        BitmapFactory mBitmapFactory = new BitmapFactory();
        Bitmap bit = mBitmapFactory.decodeResource(getResources(),
                R.drawable.mark_icon);
        for (int i = 0; i < mListLaL.size(); i++) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(Double.parseDouble(mListLaL.get(
                    i).get("latitude")), Double.parseDouble(mListLaL.get(i).get(
                    "longitude"))));
            markerOptions.icon(BitmapDescriptorFactory
                    .fromBitmap(bit));
            // The title carries the store index, which is how onMarkerClick tells store markers
            // from untitled ones.
            markerOptions.title(mListLaL.get(i).get("key"));
            mAMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
            mAMap.addMarker(markerOptions);
        }

    }

    public void initData() {

    }

    /**
     * The first focus change adds the markers, control buttons and search bar; later ones add
     * nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // mLocationEdit is assigned only in addSearch, which runs last here, so it also serves as
        // the flag that the one-time setup has run.
        if (mLocationEdit == null) {
            setStoreFlag();
            setLocation();
            addSearch();
        }

    }

    /**
     * Wraps a SearchView in a red frame of 50dp height with 10dp margins, pinned to the top of the
     * root frame; the input tip requester is created here as well, since onTextChanged needs it.
     */
    public void addSearch() {
        mInputtip = new Inputtips(getBaseContext(), this);
        SearchView search = new SearchView(getBaseContext());
        FrameLayout.LayoutParams pView = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP);
        FrameLayout.LayoutParams pViewlocation = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                Density.getInstence(getBaseContext()).dip2px(50));
        pViewlocation.topMargin = Density.getInstence(getBaseContext()).dip2px(
                10);
        pViewlocation.bottomMargin = Density.getInstence(getBaseContext())
                .dip2px(10);
        pViewlocation.leftMargin = Density.getInstence(getBaseContext())
                .dip2px(10);
        pViewlocation.rightMargin = Density.getInstence(getBaseContext())
                .dip2px(10);
        FrameLayout fram = new FrameLayout(getBaseContext());
        fram.setBackgroundColor(Color.RED);
        fram.addView(search, pViewlocation);
        mFrameLayout.addView(fram, pView);

        // The edit text's text, focus and click events all route back to this activity, and the
        // search button's clicks also go to onClick.
        mLocationEdit = search.getSearchText();
        mLocationEdit.addTextChangedListener(this);
        mLocationEdit.setOnFocusChangeListener(this);
        mLocationEdit.setOnClickListener(this);
        search.getSearchButton().setOnClickListener(this);
    }

    public void initViews() {
        mMapView = (MapView) findViewById(R.id.list_store_amap);
        mListView = (ListView) findViewById(R.id.listview_map);
        // A transparent selector removes the pressed highlight from the tip rows.
        mListView.setSelector(android.R.color.transparent);
        mSearchAdapter = new SearchAdapter(getBaseContext());
        mListView.setOnItemClickListener(this);
        // The list shows input tips; onFocusChange makes it visible and onItemClick hides it
        // again.
        mListView.setAdapter(mSearchAdapter);

        mStoreTitle = (TextView) findViewById(R.id.title_text);
        mStoreActivity = (TextView) findViewById(R.id.activites_text);
        mStoreInfo = (TextView) findViewById(R.id.stroe_info_text);
        mStoreBusiness = (TextView) findViewById(R.id.business_text);
        mStoreHotline = (TextView) findViewById(R.id.hotline_text);
        mStoreAdrr = (TextView) findViewById(R.id.address_text);
        // The store panel is the layout's store_info_item, the parent of these texts.
        mStoreInfoLinear = (View) mStoreTitle.getParent();

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Own-location styling: only the icon shows, since the circle's fill is fully transparent
        // and its stroke width is zero.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        myLocationStyle.anchor(0, 0);
        myLocationStyle.strokeWidth(0.0f);// 设置圆形的边框粗细
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setLocationSource(this);
        // Clears anything on the map before the store markers are added on the first window focus.
        mAMap.clear();
        // The built-in location and zoom buttons are turned off because setLocation adds its own.
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.setMyLocationEnabled(true);
    }

    public void initmCenterView() {
        // The pin is built once; its bottom margin of half the map height puts its bottom edge at
        // the map's vertical centre, e.g. 400px for an 800px map.
        if (mCenterView == null) {
            mCenterView = new ImageView(getBaseContext());
            mCenterView.setImageResource(R.drawable.location_map);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER);
            p.bottomMargin = mMapView.getHeight() / 2;
            LogUtils.d("mMapView.getHeight()" + mMapView.getHeight());
            mMapView.addView(mCenterView, p);
        }
    }

    public void setLocation() {
        LinearLayout linner = new LinearLayout(getBaseContext());
        // w is the button size and the base offset, m the spacing between controls, both converted
        // from dp.
        int w = Density.getInstence(getBaseContext()).dip2px(40);
        int m = Density.getInstence(getBaseContext()).dip2px(12);
        linner.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams pLinear = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        pLinear.bottomMargin = w;
        mScreen = new Button(getBaseContext());
        mScreen.setOnClickListener(this);
        mScreen.setBackgroundResource(R.drawable.screen);
        FrameLayout.LayoutParams mScreenParams = new FrameLayout.LayoutParams(
                w, w, Gravity.BOTTOM);
        mScreenParams.bottomMargin = w;
        mScreenParams.leftMargin = m;
        mButLocation = new Button(getBaseContext());
        mButLocation.setBackgroundResource(R.drawable.location_get);
        mButLocation.setOnClickListener(this);
        FrameLayout.LayoutParams pLocation = new FrameLayout.LayoutParams(w, w,
                Gravity.TOP | Gravity.RIGHT);
        pLocation.topMargin = m * 2;
        pLocation.rightMargin = m;
        // mButLocation is placed with mScreenParams, bottom-left and raised by w, while mScreen
        // takes pLocation, top-right.
        mMapView.addView(mButLocation, mScreenParams);
        mMapView.addView(mScreen, pLocation);

        mButEnlarge = new Button(getBaseContext());
        mButEnlarge.setBackgroundResource(R.drawable.location_enlarge);
        mButEnlarge.setOnClickListener(this);
        // The third constructor argument is the layout weight.
        LinearLayout.LayoutParams pEnlarge = new LinearLayout.LayoutParams(w,
                w, 5);
        pEnlarge.topMargin = m;
        pEnlarge.rightMargin = m;
        linner.addView(mButEnlarge, pEnlarge);

        mButNarrow = new Button(getBaseContext());
        mButNarrow.setOnClickListener(this);
        mButNarrow.setBackgroundResource(R.drawable.location_narrow);
        LinearLayout.LayoutParams pnarrow = new LinearLayout.LayoutParams(w, w,
                85);
        pnarrow.topMargin = m;
        pnarrow.rightMargin = m;
        linner.addView(mButNarrow, pnarrow);
        // The zoom-in and zoom-out buttons sit stacked in a vertical layout at the map's
        // bottom-right, raised by w.
        mMapView.addView(linner, pLinear);
    }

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

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cmp) {
        // Runs after every camera move, including user drags, so the zoom buttons keep whatever
        // centre the user left.
        mTarget = cmp.target;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Acts only while activated; on success the map is cleared, store markers return, an
        // untitled own-position marker is added (onMarkerClick ignores it) and the camera centres
        // there at mZoom.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                mAMap.clear();
                setStoreFlag();
                BitmapFactory mBitmapFactory = new BitmapFactory();
                Bitmap bitMap = mBitmapFactory.decodeResource(getResources(),
                        R.drawable.location_map);
                LatLng latlng = new LatLng(amapLocation.getLatitude(),
                        amapLocation.getLongitude());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitMap));
                markerOptions.position(latlng);
                mAMap.addMarker(markerOptions);
                mTarget = latlng;
                mAMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(latlng, mZoom));

                // Updates stop after one fix so the camera is not pulled back on every update; the
                // locate button starts them again.
                mlocationClient.stopLocation();
            } else {
                // A failed fix only logs the error code and info; the map and camera stay as they
                // were.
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
        // While mTarget is still null the field access throws, and the fixed fallback coordinate
        // is used as the zoom centre instead.
        try {
            latlng = new LatLng(mTarget.latitude, mTarget.longitude);
        } catch (Exception e) {
            latlng = new LatLng(39.56, 116.24);
        }

        if (v == mButLocation) {
            mlocationClient.startLocation();
        } else if (v == mButEnlarge) {
            // Each press raises mZoom by one, e.g. 13 to 14, and the camera moves to the same
            // centre at the new level.
            if (mZoom > mAMap.getMaxZoomLevel()) {
                mZoom = (int) mAMap.getMaxZoomLevel();
            } else {
                mZoom += 1;
            }
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, mZoom));
        } else if (v == mButNarrow) {
            // Each press lowers mZoom by one, e.g. 1 to 0, and at 0 it stays there.
            if (mZoom <= 0) {
                mZoom = 0;
            } else {
                mZoom -= 1;
            }
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, mZoom));
        } else if (v == mLocationEdit) {
            // The field is made focusable again here because choosing a tip turns its focusability
            // off.
            mLocationEdit.setFocusable(true);
            mLocationEdit.setFocusableInTouchMode(true);
            mLocationEdit.requestFocus();
        } else if (v == mScreen) {
            // The screen button toggles the store info panel between shown and gone.
            if (mStoreInfoLinear.getVisibility() == View.VISIBLE) {
                mStoreInfoLinear.setVisibility(View.GONE);
            } else {
                mStoreInfoLinear.setVisibility(View.VISIBLE);
            }
        }

    }

    public void loadStoreInfo(int posintion) {
        // posintion must be a valid index into mListStore; name, address and business time fill
        // the panel.
        mStoreTitle.setText(mListStore.get(posintion).getInfo().getName());
        mStoreAdrr.setText(mListStore.get(posintion).getInfo().getAddress());
        mStoreBusiness.setText(mListStore.get(posintion).getInfo()
                .getBusinessTime());
    }

    /**
     * The marker title is the store's index. A marker without a title, such as the user's own
     * location marker or a chosen place, is not a store and opens nothing. Returning false lets
     * the map keep its default click behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        String title = marker.getTitle();
        if (title == null) {
            return false;
        }
        mStoreInfoLinear.setVisibility(View.VISIBLE);
        // parseInt reads the index that setStoreFlag wrote into the title.
        mStoreFlag = Integer.parseInt(title);
        loadStoreInfo(mStoreFlag);
        return false;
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
    public void onRegeocodeSearched(String cityCode, String city, String address) {
        // The watcher is removed while the address is written in, so the programmatic text does
        // not send an input tip request; the cursor then moves to the end, and the city is kept
        // for later requests.
        if (address != null) {
            mLocationEdit.removeTextChangedListener(this);
            mLocationEdit.setText(address);
            Editable text = mLocationEdit.getText();
            Selection.setSelection(text, text.length());
            mLocationEdit.addTextChangedListener(this);
            mCity = city;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        try {
            // Every text change sends a request with the whole current text, scoped by mCity;
            // results come back in onGetInputtips, and failures are only printed.
            mInputtip.requestInputtips(text.toString(), mCity);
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
        // The tip list is hidden as soon as a tip is chosen, whether or not the tip has a usable
        // point.
        mListView.setVisibility(View.GONE);

        LatLonPoint point = mInputTips.get(position).getPoint();

        // clear() also removes the store markers, so they are added again before the place's
        // marker. A tip without a point ends up in the catch block and shows the toast.
        mAMap.clear();
        setStoreFlag();
        try {
            LatLng latlng = new LatLng(point.getLatitude(), point
                    .getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            BitmapFactory mBitmapFactory = new BitmapFactory();
            Bitmap bitMap = mBitmapFactory.decodeResource(getResources(),
                    R.drawable.location_map);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitMap));
            markerOptions.position(latlng);
            mAMap.addMarker(markerOptions);
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, mZoom));

            // Clearing the text fires onTextChanged with an empty string, since the watcher is
            // still attached.
            mLocationEdit.setText("");
            // Turning focusability off drops focus from the field; onClick turns it back on when
            // the field is tapped.
            mLocationEdit.setFocusable(false);

        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "获取地名失败，请重新输入", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onGetInputtips(List<Tip> inputTips, int code) {
        // Null results leave the previous tips in place; otherwise mInputTips and the adapter get
        // the same list so positions match in onItemClick.
        if (inputTips != null) {
            mInputTips.clear();
            mInputTips.addAll(inputTips);
            LogUtils.d("inputTips" + inputTips.size());
            mSearchAdapter.setData(inputTips);
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the tip list and hides the store panel; losing focus changes
        // neither.
        if (hasFocus) {
            mListView.setVisibility(View.VISIBLE);
            mStoreInfoLinear.setVisibility(View.GONE);
        }

    }

    public void entranceStore(View v) {
        // Opens HomeActivity with the storeID of the store at mStoreFlag.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("storeID", mListStore.get(mStoreFlag).getStoreID());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is destroyed and then the location client is released through deactivate.
        mMapView.onDestroy();
        deactivate();
    }
}
