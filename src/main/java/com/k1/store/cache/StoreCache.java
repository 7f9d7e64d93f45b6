/*
 * Caches store data for the app through one lazily created StoreCache that holds the selected
 * store ID, a map of Store objects keyed by ID, and a sorted store list. getStore builds the map
 * on first use and may return a store restored from local storage. Each Store loads its info and
 * top-level categories, then fetches goods for one child category at a time on a single-thread
 * executor. Search runs a local scan first and, while goods are still missing, a server search
 * whose hits load categories and rerun the scan. loadStorelist merges the server's store list into
 * the same map and list, so getStore must run first to create them.
 */
package com.k1.store.cache;

import android.text.TextUtils;

import com.k1.store.net.HttpRequest;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.net.RequestCallback;
import com.k1.store.obj.Cate;
import com.k1.store.obj.Goods;
import com.k1.store.obj.GoodsList;
import com.k1.store.obj.JsonObj;
import com.k1.store.obj.SalesActivity;
import com.k1.store.utils.LocalUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类为缓存数据类。
 * 缓存数据包括请求数据、购物车数据及已选店铺的数据。
 */
public class StoreCache
{
    /**
     * Created on the first getInstence call and reused afterwards; all store state below hangs off
     * this one object.
     */
    private static StoreCache sStoreCache;
    /**
     * STORE_NULL is the starting current ID, and STORE_DEFAULT is the ID isMainStore tests for.
     */
    public static final String STORE_NULL = "-1";
    public static final String STORE_DEFAULT = "1";
    /**
     * Key into sCache; getStore may replace it with the locally saved store's ID.
     */
    private String sCurrentStore = STORE_NULL;
    /**
     * Set by changeStore and cleared by isStoreChanged, so each change is reported at most once.
     */
    private boolean isStoreChanged = false;

    /**
     * Null listeners are ignored on add and remove, so the list holds no nulls.
     */
    private List<IStoreChangedListener> mStoreChangedListener = new ArrayList<IStoreChangedListener>();

    public static StoreCache getInstence()
    {
        if (sStoreCache == null)
        {
            sStoreCache = new StoreCache();
        }
        return sStoreCache;
    }
    
    /**
     * Goes through getStore, so the first call can trigger reading the saved store from local
     * storage.
     */
    public static boolean isMainStore()
    {
    	return STORE_DEFAULT.equals(getInstence().getStore().getStoreID());
    }

    private StoreCache()
    {
    }
    
    public void addStoreChangedListener(IStoreChangedListener l)
    {
        if (l != null)
        {
            mStoreChangedListener.add(l);
        }
    }

    public void removeStoreChangedListener(IStoreChangedListener l)
    {
        if (l != null)
        {
            mStoreChangedListener.remove(l);
        }
    }
    
    public void clearStoreChangedListener()
    {
    	mStoreChangedListener.clear();
    }
    
    public void changeStore(String store)
    {
        // The flag is overwritten, not accumulated: changing "-1" to "3" sets it true, and a
        // second changeStore("3") before it is read sets it back to false. TextUtils.equals treats
        // two nulls as equal.
        isStoreChanged = !TextUtils.equals(store, sCurrentStore);
        sCurrentStore = store;
    }
    
    /**
     * Reading clears the flag, so a second call returns false until changeStore sees a different
     * ID.
     */
    public boolean isStoreChanged()
    {
        boolean changed = this.isStoreChanged;
        isStoreChanged = false;
        return changed;
    }

    /**
     * 获取当前店铺信息
     */
    public Store getStore()
    {
        // Runs once; it also creates mStoreList, which loadStorelist and getStoreList depend on.
        if (sCache == null)
        {
            sCache = new HashMap<String, Store>();
            mStoreList = new ArrayList<Store>();
            // A missing or unparsable "store_selected" value falls into the catch and leaves no
            // local store.
            LocalUtils.Local local = LocalUtils.getInstence("cache");
            try
            {
                String localData = local.getString("store_selected");
                JSONObject jsonObject = new JSONObject(localData);
                mLocalStore = new Store(jsonObject);
            }
            catch (Exception e)
            {
                mLocalStore = null;
            }
        }
        // With no cached Store for the current ID, the saved store wins: current "-1" and saved ID
        // "5" make the current ID "5" and return the saved store. Because it is not put into
        // sCache here, later calls return it again until loadStorelist stores it.
        if (sCache.get(sCurrentStore) == null)
        {
            if (mLocalStore != null)
            {
                sCurrentStore = mLocalStore.getStoreID();
                return mLocalStore;
            }
            // Without a saved store, an info-less Store is created for the current ID, for example
            // "-1" before any changeStore call.
            sCache.put(sCurrentStore, new Store(sCurrentStore));
        }
        return sCache.get(sCurrentStore);
    }

    /**
     * Holds one store's cart, info, sales activity and goods, together with the loading state and
     * listeners for them.
     */
    public static class Store
    {
        private Info mInfo;
        /**
         * One GoodsList per top-level category, in category sort order; null until the first
         * category response is parsed.
         */
        List<GoodsList> mGoodsCache;
        private CartCache mCart;
        private String mStore = STORE_DEFAULT;
        /**
         * Stamped as each category is parsed; it stays 0 before that, so isTimeout returns true
         * until a category load succeeds.
         */
        private long mRequestTime;

        /**
         * Guards load so that a call made while a category request is in flight starts no second
         * request.
         */
        boolean mLoading;
        /**
         * Recomputed after per-category goods loads; while false, search also asks the server.
         */
        boolean isCompleteLoadAllGoods = false;
        /**
         * Only the most recent load caller is kept here, unlike mListeners, which collects every
         * registered listener.
         */
        LoadCompleteListener mCompleteListener;
        LocalUtils.Local mLocal;
        private SalesActivity mSalesActivity;
        /**
         * The single thread runs LoadRunable tasks one at a time, in the order loadCateGoodsList
         * queued them.
         */
        ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

        List<LoadCompleteListener> mListeners;

        protected Store(String store)
        {
            init(store);
        }

        /**
         * The store's ID comes from the "id" value of the parsed Info.
         */
        protected Store(JSONObject store)
        {
            mInfo = new Info(store);
            String id = mInfo.getStoreID();
            init(id);
        }
        
        private void init(String id)
        {
            mCart = new CartCache();
            mStore = id;
            mListeners = new ArrayList<LoadCompleteListener>();
            mLocal = LocalUtils.getInstence("cache");
        }

        public CartCache getCart()
        {
            return mCart;
        }

        public void setInfo(JSONObject json)
        {
            mInfo = new Info(json);
        }

        public Info getInfo()
        {
            return mInfo;
        }

        public String getStoreID()
        {
            return mStore;
        }

        /**
         * The listener is replaced even while a load is running, so the latest caller gets the
         * result of the request already in flight.
         */
        public void load(LoadCompleteListener l)
        {
            mCompleteListener = l;
            if (!mLoading)
            {
                mLoading = true;
                // HttpRequest.post returns the response directly, so store info and the activity
                // are parsed before the category request starts.
                requestStoreInfo(mStore);
                requestStoreCateList(mStore);
            }
        }

        public void addCompleteListener(LoadCompleteListener l)
        {
            mListeners.add(l);
        }

        public void removeCompleteListener(LoadCompleteListener l)
        {
            mListeners.remove(l);
        }

        public boolean isHasStoreInfo()
        {
            return mInfo != null;
        }

        /**
         * 是否有分类信息
         */
        public boolean isHasCateInfo()
        {
            // True only when every GoodsList has a category with at least one child and the data
            // is under an hour old. An empty list passes the loop, so it counts as having info
            // unless timed out.
            if (mGoodsCache != null)
            {
                boolean isHasCates = true;
                for (GoodsList gl : mGoodsCache)
                {
                    // One category without children counts as missing category info.
                    if (gl.getCate() == null || gl.getAllChildCate().size() == 0)
                    {
                        isHasCates = false;
                        break;
                    }
                }
                // Stale data reports false even though mGoodsCache still holds it.
                return isHasCates && !isTimeout();
            }
            else
            {
                return false;
            }
        }

        /**
         * 是否有商品信息
         */
        public boolean isHasGoodsInfo()
        {
            // One non-empty GoodsList is enough; an empty mGoodsCache gives false.
            if (mGoodsCache != null)
            {
                boolean isHasGoods = false;
                for (GoodsList gl : mGoodsCache)
                {
                    if (gl.getAllGoods().size() > 0)
                    {
                        isHasGoods = true;
                        break;
                    }
                }
                return isHasGoods && !isTimeout();
            }
            else
            {
                return false;
            }
        }

        public boolean isTimeout()
        {
            long now = System.currentTimeMillis();
            // 60 * 60 * 1000 = 3,600,000 ms, so data parsed more than one hour ago counts as timed
            // out.
            return now - mRequestTime > 60 * 60 * 1000;
        }

        public List<GoodsList> getAllGoodsList()
        {
            return mGoodsCache;
        }

        /**
         * Throws if categories are not loaded yet or if the index is outside the current list.
         */
        public GoodsList getGoodsList(int index)
        {
            return mGoodsCache.get(index);
        }

        public Goods getGoods(String id)
        {
            if (mGoodsCache != null)
            {
                for (GoodsList list : mGoodsCache)
                {
                    Goods g = list.getGoods(id);
                    if (g != null)
                    {
                        return g;
                    }
                }
            }

            return null;
        }

        /**
         * 获取所有商店分类
         */
        public Cate[] getCates()
        {
            Cate[] cates;
            if (mGoodsCache == null)
            {
                cates = new Cate[0];
            }
            else
            {
                cates = new Cate[mGoodsCache.size()];
                for (int i = 0; i < cates.length; i++)
                {
                    GoodsList list = mGoodsCache.get(i);
                    Cate cate = list.getCate();
                    cates[i] = cate;
                }
            }
            return cates;
        }
        
        /**
         * Returns the activity only inside its window. Both bounds are inclusive: now equal to the
         * start or end time still returns it, and a missing activity returns null.
         */
        public SalesActivity getSalesActivity()
        {
        	if (mSalesActivity != null)
        	{
    			long now = System.currentTimeMillis();
    			long start = mSalesActivity.getStartTime();
    			// Start and end are compared against System.currentTimeMillis, so they are read as
    			// epoch milliseconds.
    			if (start > now)
    			{
    				return null;
    			}
    			long end = mSalesActivity.getEndTime();
    			if (now > end)
    			{
    				return null;
    			}
        	}
        	return mSalesActivity;
        }

        /**
         * 请求店铺信息
         */
        private void requestStoreInfo(String storeId)
        {
            // The body is {"store_id": storeId}.
            JSONObject json = new JSONObject();
            try
            {
                json.put("store_id", storeId);
            }
            catch (JSONException e)
            {
            }
            // The one response feeds both the activity and the info. If either fails to parse, the
            // error is swallowed and the previous value stays.
            String storeInfo = HttpRequest.post("getStoreInfo", json);
            getActiviesInfo(storeInfo);
            try
            {
				setInfo(new JSONObject(storeInfo));
			}
            catch (Exception e)
            {
				e.printStackTrace();
			}
        }
        
        /**
         * Posts {"cateArray":[storeId]}; the response is a JSON object with one entry per
         * top-level category.
         */
        private void requestStoreCateList(final String storeId)
        {
            JSONObject json = new JSONObject();
            try
            {
                JSONArray array = new JSONArray();
                array.put(storeId);
                json.put("cateArray", array);
            }
            catch (JSONException e)
            {
            }
            new HttpRequest(new RequestCallback()
            {

                @Override
                public void callback(String data)
                {
                    boolean ok = data != null;
                    // The raw response is saved before the null check, so a failed request writes
                    // null under "goods".
                    mLocal.putString("goods", data);

                    if (ok)
                    {
                        // 获取分类信息
                        getCateContentInfo(storeId, data);
                    }

                    if (mCompleteListener != null)
                    {
                        mCompleteListener.complete(ok);
                    }
                    for (LoadCompleteListener l : mListeners)
                    {
                        l.complete(ok);
                    }

                    // Cleared only after every listener has run, so a load() made from inside a
                    // listener starts no new request.
                    mLoading = false;
                }
            }).postRequestOnChildThread("getServiceList", json);
        }

        /**
         * Turns the category response into sorted GoodsList entries. mGoodsCache is replaced with
         * an empty list first, so an unparsable response leaves no categories rather than the old
         * ones.
         */
        final void getCateContentInfo(String storeID, String data)
        {
            try
            {
                // Entries that are not JSON objects, or that fail to build, are skipped one by one
                // without aborting the rest.
                mGoodsCache = new ArrayList<GoodsList>();
                JSONObject jsonData = new JSONObject(data);
                Iterator<?> keys = jsonData.keys();
                Map<Cate, GoodsList> map = new HashMap<Cate, GoodsList>();
                while (keys.hasNext())
                {
                    String key = (String) keys.next();
                    try
                    {
                        JSONObject json = jsonData.getJSONObject(key);
                        getGoodsList(storeID, map, key, json);
                    }
                    catch (Exception e)
                    {
                    }
                }
                List<Cate> list = new ArrayList<Cate>(map.keySet());
                // Sort values compare as integers, so "2" comes before "10". A value that does not
                // parse makes the pair compare equal.
                Collections.sort(list, new Comparator<Cate>()
                {

                    @Override
                    public int compare(Cate a, Cate b)
                    {
                        int i = 0;
                        try
                        {
                            i = Integer.valueOf(a.getSort()).compareTo(
                                            Integer.valueOf(b.getSort()));
                        }
                        catch (Exception e)
                        {
                        }
                        return i;
                    }
                });
                for (Cate key : list)
                {
                    GoodsList gl = map.get(key);
                    mGoodsCache.add(gl);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Builds the GoodsList for one category ID and adds it to the map only when it has child
         * categories.
         */
        private void getGoodsList(String storeID, Map<Cate, GoodsList> map, String cateId,
                        JSONObject cateInfo)
        {
            try
            {
                Cate cate = new Cate(storeID, cateId, cateInfo);
                GoodsList list = new GoodsList(cate);
                // Categories with no children are dropped, so mGoodsCache holds only categories
                // that have children.
                if (list.getCateSize() > 0)
                {
                    map.put(list.getCate(), list);
                }
                // Stamped for each parsed category, so the timeout counts from the last one
                // parsed.
                mRequestTime = System.currentTimeMillis();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        public void loadCateGoodsList(Cate cate, LoadCompleteListener listener)
        {
            mExecutorService.execute(new LoadRunable(cate, listener));
        }

        /**
         * Runs as a queued task for one child category, answering from the cache or posting a
         * request, and then serves as that request's callback.
         */
        class LoadRunable implements Runnable, RequestCallback
        {

            private Cate cate;
            private LoadCompleteListener listener;

            public LoadRunable(Cate cate, LoadCompleteListener listener)
            {
                this.cate = cate;
                this.listener = listener;
            }

            @Override
            public void run()
            {
                // The first GoodsList with non-empty goods for this category answers from memory.
                // An empty list falls through to a server request.
                for (GoodsList gl : mGoodsCache)
                {
                    Map<Cate, List<Goods>> map = gl.getGoosdMap();
                    if (!map.containsKey(cate))
                    {
                        continue;
                    }
                    List<Goods> list = map.get(cate);
                    if (list.size() <= 0)
                    {
                        continue;
                    }
                    if (listener != null)
                    {
                        listener.complete(gl);
                    }
                    return;
                }
                // The body is {"cateArray":[storeId, parentId, cateId]}.
                String id = cate.getId();
                String parent = cate.getParent();
                String store = mStore;
                JSONObject obj = new JSONObject();
                try
                {
                    JSONArray json = new JSONArray();
                    json.put(store);
                    json.put(parent);
                    json.put(id);
                    obj.put("cateArray", json);
                }
                catch (JSONException e)
                {
                }
                // This object is passed as the callback, so the response comes back to callback
                // below.
                new HttpRequest(this).postRequest("getServiceList", obj);
            }

            @Override
            public void callback(String data)
            {
                // Parsed goods are appended to the list held in the GoodsList's map, so the cache
                // is filled in place and later searches see them.
                boolean ok = data != null;
                if (ok)
                {
                    for (GoodsList gl : mGoodsCache)
                    {
                        Map<Cate, List<Goods>> map = gl.getGoosdMap();
                        if (!map.containsKey(cate))
                        {
                            continue;
                        }
                        // If an element fails to parse, the goods read before it stay in the list.
                        List<Goods> list = map.get(cate);
                        try
                        {
                            JSONArray array = new JSONArray(data);
                            for (int i = 0; i < array.length(); i++)
                            {
                                JSONObject json = array.getJSONObject(i);
                                Goods goods = new Goods(json);
                                list.add(goods);
                            }
                        }
                        catch (JSONException e)
                        {
                        }
                        // Goods are ordered by Goods.getSort after each append.
                        Collections.sort(list, new Comparator<Goods>()
                        {

                            @Override
                            public int compare(Goods o1, Goods o2)
                            {
                                return o1.getSort().compareTo(o2.getSort());
                            }
                        });
                        // The completeness flag is recomputed only when a listener is present.
                        if (listener != null)
                        {
                            setIsCompleteLoadAllGoods();
                            listener.complete(gl);
                        }
                        return;
                    }
                    // When no GoodsList contains the category, nothing is added and the listener
                    // is not called.
                    return;
                }
                // A null response reports null to the listener.
                if (this.listener != null)
                {
                    setIsCompleteLoadAllGoods();
                    this.listener.complete(null);
                }
            }
        }
        
        /**
         * 判断店铺的商品是否已经全部加载完毕
         */
        private void setIsCompleteLoadAllGoods()
        {
        	// True only when every goods list in every category map is non-empty; with an empty
        	// mGoodsCache it is true.
        	for (GoodsList gl : mGoodsCache)
        	{
        		Map<Cate, List<Goods>> map = gl.getGoosdMap();
        		for(List<Goods> list:map.values())
        		{
        			if (list.size() == 0)
        			{
        				isCompleteLoadAllGoods = false;
        				return;
        			}
        		}
        	}
        	isCompleteLoadAllGoods = true;
        	return;
        }
        
        /**
         * Reads only the first element of the "activity" array. A missing or empty array leaves
         * the current activity unchanged.
         */
        private void getActiviesInfo(String data)
        {
        	try
        	{
				JSONObject json = new JSONObject(data);
				JSONArray activity = json.getJSONArray("activity");
				mSalesActivity = new SalesActivity(activity.getJSONObject(0));
			}
        	catch (Exception e)
        	{
			}
        }

        /**
         * Store details read from the JSON by key. The field initializers run right after
         * super(json) and before the constructor body, so the album trimming below works on the
         * value already read.
         */
        public class Info extends JsonObj
        {
            private String id = getValue("id"), name = getValue("s_name"),
                        address = getValue("s_address"), image = getValue("s_image"),
                        province = getValue("s_province"), city = getValue("s_city"),
                        district = getValue("s_district"),
                        university = getValue("s_university"),
                        photoAlbum = getValue("s_photoAlbum"),
                        payStatus = getValue("s_isOnlinePay"),
                        latitude = getValue("s_coordinatesY"),
                        longitude = getValue("s_coordinatesX");

            private String businessTime,consumption;//营业时间，消费水平
            
            public Info(JSONObject json)
            {
                super(json);
                if (!TextUtils.isEmpty(photoAlbum))
                {
                    // Keeps only the first comma-separated entry: "a.jpg,b.jpg" becomes "a.jpg".
                    // For "," split returns an empty array, so the value stays ",".
                    String[] albums = photoAlbum.split(",");
                    if (albums!=null && albums.length>0)
                    {
                        photoAlbum = albums[0];
                    }
                }
                
                businessTime = getValue("s_businessHours");
                consumption = getValue("s_consumption");
            }

            public String getLatitude()
            {
                return latitude;
            }

            public String getLongitude()
            {
                return longitude;
            }

            public String getAlbum()
            {
                return photoAlbum;
            }

            public String isOnlinePay()
            {
                return payStatus;
            }
            
            public String getBusinessTime()
            {
            	return businessTime;
            }
            
            public String getConsumption()
            {
            	return consumption;
            }

            public String getStoreID()
            {
                return id;
            }
            
            public String getName()
            {
                return name;
            }

            public String getAddress()
            {
                return address;
            }

            public String getImage()
            {
                return image;
            }

            public String getProvince()
            {
                return province;
            }

            public String getCity()
            {
                return city;
            }

            public String getDistrict()
            {
                return district;
            }

            public String getUniversity()
            {
                return university;
            }
        }

        /**
         * Runs on a new thread. The listener first gets the local result, then gets a fresh local
         * result each time a category named by the server search finishes loading, so it may be
         * called several times.
         */
        public void search(final String text, final LoadCompleteListener l)
        {
            new Thread()
            {
                
                @Override
                public void run()
                {
                    // Answers at once from whatever goods are already cached.
                    searchLocal(text,l);
                    // Once every category's goods are loaded, the local scan is complete and no
                    // server search is made.
                    if(!isCompleteLoadAllGoods)
                    {
			            JSONObject json = new JSONObject();
			            try
			            {
			                // The store's own ID: getInfo() is null for a store built from an ID only.
			                json.put("store_id", getStoreID());
			                json.put("key", text);
			            }
			            catch (Exception e)
			            {
			                e.printStackTrace();
			            }
			            
			            new HttpRequest(new RequestCallback()
			            {

			                @Override
			                public void callback(String data)
			                {
			                    try
			                    {
			                        JSONObject json = new JSONObject(data);
			                        Iterator<?> keys = json.keys();
			                        
			                        while (keys.hasNext())
			                        {
			                            String key = (String) keys.next();
			                            // Each value in the response is a category ID, matched
			                            // against the IDs of the cached child categories.
			                            String cateId = json.getString(key);
			                            
			                            for (GoodsList gl : mGoodsCache)
			                            {
			                                Map<Cate, List<Goods>> map = gl.getGoosdMap();
			                                for(Cate cate : map.keySet())
			                                {
			                                    if (cateId.equals(cate.getId()))
			                                    {
			                                        // A category that already has goods answers from the
			                                        // cache, and searchLocal still runs again.
			                                        loadCateGoodsList(cate, new LoadCompleteListener()
                                                    {
                                                        
                                                        @Override
                                                        public void complete(Object obj)
                                                        {
                                                            searchLocal(text,l);
                                                        }
                                                    });
			                                    }
			                                }
			                            }
			                        }
			                    }
			                    catch (Exception e)
			                    {
			                    }
			                }
			            }).postRequestOnChildThread("search", json);
                    }
                }
            }.start();
        }

        /**
         * Builds a GoodsList named by the text from the cached goods. A category whose name
         * contains the text brings all its goods, and otherwise only matching goods are kept. The
         * match is case-sensitive, and an empty text matches every category.
         */
        final void searchLocal(String text, LoadCompleteListener uiListener)
        {
            GoodsList searchList = new GoodsList(text);
            if (mGoodsCache != null && !mGoodsCache.isEmpty())
            {
                for (GoodsList gl : mGoodsCache)
                {
                    Map<Cate, List<Goods>> map = gl.getGoosdMap();
                    for (Map.Entry<Cate, List<Goods>> entry : map.entrySet())
                    {
                        Cate cate = entry.getKey();
                        List<Goods> gs = entry.getValue();
                        // A category-name hit adds the whole goods list as it is, without
                        // filtering each item.
                        if (cate.getCate().contains(text))
                        {
                            searchList.addChildCate(cate, gs);
                        }
                        else
                        {
                            List<Goods> newlist = new ArrayList<Goods>();
                            for (Goods g : gs)
                            {
                                // The whole serialized object is searched, so keys match as well
                                // as values.
                                String json = g.getJSONObject().toString();
                                if (json.contains(text))
                                {
                                    newlist.add(g);
                                }
                            }
                            if (newlist.size() > 0)
                            {
                                searchList.addChildCate(cate, newlist);
                            }
                        }
                    }
                }
            }
            // The listener is called even with no cached categories, and then gets an empty
            // result.
            if (uiListener != null)
            {
                uiListener.complete(searchList);
            }
        }
    }
    
    public interface IStoreChangedListener
    {
        void storeChanged();
    }

    /**
     * Created by getStore, and loadStorelist adds to it.
     */
    private Map<String, Store> sCache;
    private List<Store> mStoreList;
    /**
     * The store restored from "store_selected", reused by loadStorelist when the server lists the
     * same ID.
     */
    private Store mLocalStore;

    /**
     * Posts the location JSON to "getStoreList" and merges each store returned into sCache and
     * mStoreList, then sorts the list.
     */
    public void loadStorelist(JSONObject location, final LoadCompleteListener l)
    {
        new HttpRequest(new RequestCallback()
        {

            @Override
            public void callback(String data)
            {
                try
                {
                    JSONArray storeArray = new JSONArray(data);
                    for (int i = 0; i < storeArray.length(); i++)
                    {
                        JSONObject storeObj = storeArray.getJSONObject(i);
                        Store store = new Store(storeObj);
                        // IDs already in the map are skipped, so repeated calls do not duplicate
                        // entries.
                        if (!sCache.containsKey(store.getStoreID()))
                        {
                            // The saved Store object is kept in place of the new one, so its cart
                            // and loaded data carry over.
                            if (mLocalStore != null && mLocalStore.getStoreID().equals(store.getStoreID()))
                            {
                                mStoreList.add(mLocalStore);
                                sCache.put(mLocalStore.getStoreID(), mLocalStore);
                            }
                            else
                            {
                                mStoreList.add(store);
                                sCache.put(store.getStoreID(), store);
                            }
                        }
                    }
                    // Stores are sorted by numeric ID, so "2" comes before "10". A missing Info or
                    // non-numeric ID makes the pair compare equal.
                    Collections.sort(mStoreList, new Comparator<Store>()
                    {

                        @Override
                        public int compare(Store a, Store b)
                        {
                            int i = 0;
                            try
                            {
                                Integer aInt = Integer.valueOf(a.getInfo().getStoreID());
                                Integer bInt = Integer.valueOf(b.getInfo().getStoreID());
                                i = aInt.compareTo(bInt);
                            }
                            catch (Exception e)
                            {
                            }
                            return i;
                        }
                    });
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The listener always gets true, even when the response failed to parse.
                if (l != null)
                {
                    l.complete(true);
                }
            }
        }).postRequestOnChildThread("getStoreList", location);
    }

    /**
     * Returns the list as held, which is null until getStore has run and empty until loadStorelist
     * fills it.
     */
    public List<Store> getStoreList()
    {
        return mStoreList;
    }
}
