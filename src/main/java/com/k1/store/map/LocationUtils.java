/*
 * Gets one device position through the AMap location client and turns positions into a city and
 * address through AMap reverse geocoding. Results go out to every listener registered on one
 * shared instance. A successful fix stops the client, reports the coordinates and starts a
 * reverse-geocode query. That query's reply reports the address or an error, then empties the
 * list. A failed fix reports an error and empties the list at once.
 */
package com.k1.store.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;
import java.util.List;

public class LocationUtils implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener
{
    /**
     * Created on the first getInstence call; every caller shares it and its listener list.
     */
    private static LocationUtils sLocationUtils;
    private GeocodeSearch mGeocodeSearch;
    public AMapLocationClient mLocationClient = null;

    /**
     * Holds the listeners waiting on the current request. A listener added before the list is
     * cleared receives the pending result, even if it asked later.
     */
    private List<LocationListener> mLocationListener = new ArrayList<LocationListener>();

    private LocationUtils()
    {
    }

    public static LocationUtils getInstence()
    {
        if (sLocationUtils == null) sLocationUtils = new LocationUtils();

        return sLocationUtils;
    }

    /**
     * Adding a listener that is already in the list is ignored, so it is notified once per result.
     */
    private void addLocationListener(LocationListener l)
    {
        if (!mLocationListener.contains(l)) mLocationListener.add(l);
    }

    /**
     * The client and the search object are built once and reused; later calls only re-register
     * this instance and start location again.
     */
    public void requestLocation(Context context, LocationListener l)
    {
        addLocationListener(l);

        if (mLocationClient == null) mLocationClient = new AMapLocationClient(context);

        mLocationClient.setLocationListener(this);
        mLocationClient.startLocation();

        if (mGeocodeSearch == null)
        {
            mGeocodeSearch = new GeocodeSearch(context);
            mGeocodeSearch.setOnGeocodeSearchListener(this);
        }
    }

    /**
     * Skips the location fix: stops any running fix, then reverse-geocodes the given point with a
     * search radius of 100.
     */
    public void requestLocation(Context context, LatLonPoint point, LocationListener l)
    {
        if (mLocationClient != null) mLocationClient.stopLocation();
        addLocationListener(l);

        if (mGeocodeSearch == null)
        {
            mGeocodeSearch = new GeocodeSearch(context);
            mGeocodeSearch.setOnGeocodeSearchListener(this);
        }

        RegeocodeQuery query = new RegeocodeQuery(point, 100, GeocodeSearch.AMAP);
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int errorCode)
    {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int errorCode)
    {
        // A null result, or any code other than success, reaches listeners as onLocationError.
        if (result != null && errorCode == AMapException.CODE_AMAP_SUCCESS)
        {
            RegeocodeAddress address = result.getRegeocodeAddress();

            for (LocationListener l : mLocationListener)
            {
                l.onRegeocodeSearched(address.getCityCode(), address.getCity(), address.getFormatAddress());
            }
        } else
        {
            for (LocationListener l : mLocationListener)
            {
                l.onLocationError();
            }
        }
        // The address ends each request, so its listeners are let go.
        mLocationListener.clear();
    }

    @Override
    public void onLocationChanged(AMapLocation location)
    {
        // Any non-null callback, success or failure, stops the client, so a request takes only one
        // fix.
        if (location != null) mLocationClient.stopLocation();

        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS)
        {
            Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();

            LatLonPoint point = new LatLonPoint(geoLat, geoLng);
            // The query is sent before listeners hear the coordinates; the list stays intact until
            // the address reply clears it.
            RegeocodeQuery query = new RegeocodeQuery(point, 100, GeocodeSearch.AMAP);
            mGeocodeSearch.getFromLocationAsyn(query);

            for (LocationListener l : mLocationListener)
            {
                l.onLocation(geoLat, geoLng);
            }
        } else
        {
            for (LocationListener l : mLocationListener)
            {
                l.onLocationError();
            }
            // No geocode query follows a failed fix, so the list is cleared here instead of in
            // onRegeocodeSearched.
            mLocationListener.clear();
        }
    }

    public interface LocationListener
    {
        void onLocation(double lat, double lon);

        void onRegeocodeSearched(String cityId, String cityName, String address);

        void onLocationError();
    }
}
