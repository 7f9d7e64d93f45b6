/*
 * Stand-in for the shop's backend (the real server can't be had here): a plain HTTP server on
 * 127.0.0.1 that answers the app's interfaces from the catalogue in stubs/backend/shop.json and
 * keeps users, orders, evaluations and records in memory. Point the app at it with the system
 * property k1.url = getUrl(). Billing is not rebuilt: aliPayRequest only hands out an order
 * string and never marks an order paid; only a test's own call to pay() does.
 */
package com.k1.store.stub;

import com.k1.store.utils.Encrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer implements HttpHandler {

	/** The same IV and default key strings as cache/LoginCache. */
	static final String IV = "YOUR_IV_PARAMETER";
	static final String DEFAULT_KEY = "YOUR_DEFAULT_KEY";
	/** The IV and key strings of the login page's sendPhoneCode. */
	static final String CODE_IV = "ENCRYPT_IV_PLACEHOLDER";
	static final String CODE_KEY = "ENCRYPT_KEY_PLACEHOLDER";

	static final String ROOT = "/shop/";
	static final String API = "Api/Client/mobileInterface";
	static final String IMAGE = "Rest/Pic/get/id/";
	static final String CRASH = "Rest/File/upload";

	private final HttpServer mServer;
	private final String mUrl;
	private final JSONObject mData;
	private final File mImages;
	private final Map<String, String> mImageFiles = new HashMap<String, String>();
	private final Map<String, JSONObject> mUsers = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> mCodes = new HashMap<String, String>();
	private final Map<String, JSONObject> mOrders = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Integer> mStock = new HashMap<String, Integer>();
	private final Map<String, List<JSONObject>> mRecords = new HashMap<String, List<JSONObject>>();
	private final SecureRandom mRandom = new SecureRandom();
	private byte[] mApk;
	private int mNextUid = 1000;
	private int mNextOrder = 1;

	/** Starts on 127.0.0.1 at port (0: a free one) with the data in stubs/backend, or in the folder of the property k1.backend.dir. */
	public static ShopServer start(int port) throws IOException {
		return new ShopServer(port, new File(System.getProperty("k1.backend.dir", "stubs/backend")));
	}

	public static void main(String[] args) throws IOException {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.getUrl());
	}

	public ShopServer(int port, File dir) throws IOException {
		try {
			mData = new JSONObject(new String(Files.readAllBytes(new File(dir, "shop.json").toPath()), "UTF-8"));
			JSONObject images = mData.getJSONObject("images");
			for (Iterator<String> it = images.keys(); it.hasNext();) {
				String file = it.next();
				JSONArray ids = images.getJSONArray(file);
				for (int i = 0; i < ids.length(); i++)
					mImageFiles.put(ids.getString(i), file);
			}
		} catch (JSONException e) {
			throw new IOException("bad shop.json", e);
		}
		mImages = new File(dir, "images");
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext(ROOT, this);
		mServer.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "shop-stand-in");
				t.setDaemon(true);
				return t;
			}
		}));
		mServer.start();
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + ROOT;
	}

	/** The base URL, ending in "/", as HttpConst.Request.URL expects. */
	public String getUrl() {
		return mUrl;
	}

	public void stop() {
		mServer.stop(0);
	}

	// ---------------------------------------------------------------- HTTP

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(ROOT.length());
		byte[] body = read(ex.getRequestBody());
		try {
			if (path.equals(API)) {
				Map<String, String> form = form(ex.getRequestURI().getRawQuery());
				form.putAll(form(new String(body, "UTF-8")));
				String param = form.get("param");
				JSONObject p = param == null || param.trim().length() == 0 ? new JSONObject() : new JSONObject(param);
				Object result;
				synchronized (this) {
					try {
						result = call(String.valueOf(form.get("interface")), p);
					} catch (Exception e) {
						result = fail(String.valueOf(e));
					}
				}
				send(ex, 200, "application/json; charset=utf-8", result.toString().getBytes("UTF-8"));
			} else if (path.startsWith(IMAGE) && mImageFiles.containsKey(path.substring(IMAGE.length()))) {
				File f = new File(mImages, mImageFiles.get(path.substring(IMAGE.length())));
				send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
			} else if (path.equals(CRASH)) {
				synchronized (this) {
					record("crash", new JSONObject().put("type", ex.getRequestHeaders().getFirst("Content-Type"))
							.put("body", new String(body, "UTF-8")));
				}
				send(ex, 200, "application/json; charset=utf-8", ok().toString().getBytes("UTF-8"));
			} else if (path.equals(strip(mData.getJSONObject("apkInfo").getString("url")))) {
				send(ex, 200, "application/vnd.android.package-archive", apk());
			} else {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} catch (JSONException e) {
			send(ex, 200, "application/json; charset=utf-8", fail("bad param").toString().getBytes("UTF-8"));
		}
	}

	private Object call(String name, JSONObject p) throws Exception {
		if (name.equals("login")) return login(p);
		if (name.equals("sendPhoneCode")) return sendCode(p.optString("info"));
		if (name.equals("getStoreList")) return storeList(p);
		if (name.equals("getStoreInfo")) return storeInfo(p.optString("store_id"));
		if (name.equals("getServiceList")) return serviceList(p.getJSONArray("cateArray"));
		if (name.equals("search")) return search(p.optString("store_id"), p.optString("key"));
		if (name.equals("getAllArea")) return area(p.optString("id"));
		if (name.equals("checkActivityConditionAndStock")) return check(p);
		if (name.equals("newOrder")) return newOrder(p);
		if (name.equals("myOrders")) return myOrders(p.optString("uid"));
		if (name.equals("orderDetail")) return orderDetail(p);
		if (name.equals("orderComplete") || name.equals("orderCancel") || name.equals("orderHasten")
				|| name.equals("paymentByOnlineToCash")) return orderAction(name, order(p.optString("o_sn"), p.optString("uid")));
		if (name.equals("orderDelete")) return orderDelete(p);
		if (name.equals("orderDeleteBatch")) return orderDeleteBatch(p);
		if (name.equals("addEvaluation")) return addEvaluation(p);
		if (name.equals("aliPayRequest")) return aliPay(p.getJSONObject("order"));
		if (name.equals("updateUserInfo")) return updateUser(p.getJSONObject("user"));
		if (name.equals("joinUs")) return joinUs(p.getJSONObject("location"));
		if (name.equals("objection")) return keep("objection", p, p.optString("content"));
		if (name.equals("uploadDebugLog")) return keep("log", p, p.optString("log"));
		if (name.equals("getApkUpdateInfo")) return new JSONObject().put("apkInfo", apkInfo());
		if (name.equals("getBootPage")) return new JSONObject().put("bootPage", mData.getJSONObject("bootPage"));
		return fail("unknown interface " + name);
	}

	// ---------------------------------------------------------------- users

	private JSONObject login(JSONObject p) throws JSONException {
		JSONObject user = mUsers.get(p.optString("uid"));
		JSONObject info = decrypt(p.optString("info"), user == null ? null : user.optString("K1CA"));
		if (info == null)
			return fail("info can't be read");
		boolean ownKey = info.optBoolean("_ownKey");
		String type = info.optString("loginType");
		if (type.equals("1")) {
			// Silent login of the stored user: it must have sealed the info with its own key.
			if (user == null || !ownKey)
				return fail("unknown user");
		} else if (type.equals("2")) {
			String phone = info.optString("account");
			if (phone.length() == 0)
				return fail("no account");
			user = null;
			for (JSONObject u : mUsers.values())
				if (phone.equals(u.getString("phone")))
					user = u;
			if (info.optString("isCode").equals("0")) {
				if (user == null || user.optString("password").length() == 0
						|| !user.getString("password").equals(info.optString("password")))
					return fail("wrong account or password");
			} else {
				// A code login checks the code sent to the phone; the order page's login by the
				// delivery phone carries none.
				String code = info.optString("password");
				if (code.length() > 0 && !code.equals(mCodes.get(phone)))
					return fail("wrong code");
				mCodes.remove(phone);
				if (user == null)
					user = newUser(phone, info.optString("inviteCode"));
			}
		} else {
			return fail("not logged in");
		}
		if (info.optString("androidID").length() > 0)
			user.put("androidID", info.getString("androidID"));
		return ok().put("user", copy(user, "password", "inviteCode"));
	}

	/** Makes a 4-digit code for the phone and sends it, here by keeping it for code(phone). */
	private JSONObject sendCode(String info) throws Exception {
		String phone = new JSONObject(new Encrypt(CODE_IV, CODE_KEY).decrypt(info)).optString("phone");
		if (phone.length() == 0)
			return fail("no phone");
		mCodes.put(phone, String.format(Locale.ROOT, "%04d", mRandom.nextInt(10000)));
		return ok();
	}

	/** The code last sent to phone and not yet used, as its SMS would show it; null if none. */
	public synchronized String code(String phone) {
		return mCodes.get(phone);
	}

	/** Decrypts with the user's K1CA, else with the default key; null when neither gives JSON. */
	private JSONObject decrypt(String info, String k1ca) {
		String[] keys = { k1ca, DEFAULT_KEY };
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == null || keys[i].length() == 0)
				continue;
			try {
				return new JSONObject(new Encrypt(IV, keys[i]).decrypt(info)).put("_ownKey", i == 0);
			} catch (Exception e) {
			}
		}
		return null;
	}

	private JSONObject newUser(String phone, String invite) throws JSONException {
		String uid = String.valueOf(mNextUid++);
		String name = phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone;
		JSONObject u = new JSONObject().put("uid", uid).put("phone", phone).put("nickname", name)
				.put("K1CA", hex(16)).put("token", hex(32)).put("gender", "").put("email", "").put("userURL", "")
				.put("androidID", "").put("password", "").put("inviteCode", invite);
		mUsers.put(uid, u);
		return u;
	}

	private JSONObject updateUser(JSONObject p) throws JSONException {
		JSONObject user = mUsers.get(p.optString("uid"));
		String password = p.optString("password");
		if (user == null || password.length() < 6)
			return fail("unknown user or short password");
		user.put("password", password);
		return ok();
	}

	// ---------------------------------------------------------------- catalogue

	private JSONArray storeList(JSONObject p) throws JSONException {
		JSONArray stores = mData.getJSONArray("stores"), list = new JSONArray();
		double lat = p.optDouble("latitude"), lon = p.optDouble("longitude");
		for (int i = 0; i < stores.length(); i++) {
			JSONObject s = stores.getJSONObject(i);
			if (Double.isNaN(lat) || Double.isNaN(lon) || km(lat, lon, s.getDouble("s_coordinatesY"),
					s.getDouble("s_coordinatesX")) <= mData.getDouble("nearKm"))
				list.put(s);
		}
		return list;
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private JSONObject store(String id) throws JSONException {
		JSONArray stores = mData.getJSONArray("stores");
		for (int i = 0; i < stores.length(); i++)
			if (stores.getJSONObject(i).getString("id").equals(id))
				return stores.getJSONObject(i);
		return null;
	}

	private Object storeInfo(String id) throws JSONException {
		JSONObject s = store(id);
		if (s == null)
			return fail("unknown store");
		JSONArray activity = new JSONArray();
		JSONArray all = mData.getJSONArray("activities");
		for (int i = 0; i < all.length(); i++)
			if (has(all.getJSONObject(i).getJSONArray("stores"), id))
				activity.put(copy(all.getJSONObject(i), "stores"));
		return copy(s).put("activity", activity);
	}

	/** The goods that store sells in child category cate (null: all of them). */
	private List<JSONObject> goods(String store, String cate) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = mData.getJSONArray("goods");
		for (int i = 0; i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			if (has(g.getJSONArray("stores"), store) && (cate == null || cate.equals(g.getString("s_categoryID"))))
				list.add(g);
		}
		return list;
	}

	private Object serviceList(JSONArray cateArray) throws JSONException {
		String store = cateArray.getString(0);
		if (store(store) == null)
			return fail("unknown store");
		JSONArray cates = mData.getJSONArray("cates");
		if (cateArray.length() == 1) {
			JSONObject tree = new JSONObject();
			for (int i = 0; i < cates.length(); i++) {
				JSONObject c = cates.getJSONObject(i), cell = new JSONObject();
				JSONArray children = c.getJSONArray("cell");
				int count = 0;
				for (int j = 0; j < children.length(); j++) {
					JSONObject child = children.getJSONObject(j);
					int n = goods(store, child.getString("id")).size();
					count += n;
					cell.put(child.getString("id"), copy(child, "id").put("count", n));
				}
				tree.put(c.getString("id"), copy(c, "id").put("count", count).put("cell", cell));
			}
			return tree;
		}
		String parent = cateArray.getString(1), id = cateArray.getString(2);
		for (int i = 0; i < cates.length(); i++) {
			JSONObject c = cates.getJSONObject(i);
			JSONArray children = c.getJSONArray("cell");
			for (int j = 0; c.getString("id").equals(parent) && j < children.length(); j++) {
				if (!children.getJSONObject(j).getString("id").equals(id))
					continue;
				JSONArray list = new JSONArray();
				for (JSONObject g : goods(store, id))
					list.put(copy(g, "stores", "stock").put("pid", parent).put("gc_name",
							children.getJSONObject(j).getString("cate")));
				return list;
			}
		}
		return fail("unknown category");
	}

	/** Child category ids (as keys and values) of the store's goods whose names hold the key. */
	private JSONObject search(String store, String key) throws JSONException {
		JSONObject result = new JSONObject();
		for (JSONObject g : goods(store, null))
			if (key.length() > 0 && g.getString("s_name").toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT)))
				result.put(g.getString("s_categoryID"), g.getString("s_categoryID"));
		return result;
	}

	private Object area(String id) throws JSONException {
		JSONArray area = mData.getJSONObject("area").optJSONArray(id);
		return area == null ? fail("unknown area") : new JSONObject().put("area", area);
	}

	// ---------------------------------------------------------------- orders

	/** Prices the cart from the store's own prices: {total, lines[], error?}. */
	private JSONObject price(String store, JSONArray cart, boolean checkStock) throws JSONException {
		BigDecimal total = BigDecimal.ZERO;
		JSONArray lines = new JSONArray();
		JSONObject result = new JSONObject();
		for (int i = 0; cart != null && i < cart.length(); i++) {
			JSONObject item = cart.getJSONObject(i);
			JSONObject g = null;
			for (JSONObject x : goods(store, null))
				if (x.getString("id").equals(item.optString("id")))
					g = x;
			int quantity = item.optInt("quantity");
			if (g == null || quantity <= 0) {
				result.put("error", "goods " + item.optString("id") + " not sold here");
				continue;
			}
			if (checkStock && stock(store, g) < quantity)
				result.put("error", g.getString("s_name") + " out of stock");
			BigDecimal price = new BigDecimal(g.getString("s_price"));
			total = total.add(price.multiply(new BigDecimal(quantity)));
			lines.put(new JSONObject().put("service_id", g.getString("id")).put("quantity", String.valueOf(quantity))
					.put("service_price", money(price)).put("s_name", g.getString("s_name")).put("s_image", g.getString("s_image")));
		}
		if (lines.length() == 0 && !result.has("error"))
			result.put("error", "empty cart");
		return result.put("total", money(total)).put("lines", lines);
	}

	/** The store's full-minus activity that is running now, or null. */
	private JSONObject activity(String store) throws JSONException {
		JSONArray all = mData.getJSONArray("activities");
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.getString("a_featuresID").equals("3") && has(a.getJSONArray("stores"), store)
					&& a.getLong("a_validityBegin") <= now && now <= a.getLong("a_validityEnd"))
				return a;
		}
		return null;
	}

	/** Full minus: online pay (pay_mode 2) and a total reaching a_enoughMoney take a_originalPrice off. */
	private static boolean applies(JSONObject a, String payMode, String total) throws JSONException {
		return a != null && payMode.equals("2") && new BigDecimal(total).compareTo(new BigDecimal(a.getString("a_enoughMoney"))) >= 0;
	}

	private JSONObject check(JSONObject p) throws JSONException {
		JSONObject order = p.getJSONObject("order");
		String store = order.optString("store_id"), payMode = order.optString("pay_mode");
		JSONObject priced = price(store, p.optJSONArray("cart"), order.optString("checkStock").equals("1"));
		String total = priced.getString("total");
		JSONObject a = activity(store), texts = mData.getJSONObject("texts");
		JSONObject sales = new JSONObject().put("o_total", total).put("o_finalTotal", total);
		JSONArray tips = new JSONArray();
		if (a != null) {
			BigDecimal discount = new BigDecimal(a.getString("a_originalPrice"));
			tips.put(tip("1", a.getString("a_title")));
			if (applies(a, payMode, total)) {
				sales.put("o_finalTotal", money(new BigDecimal(total).subtract(discount).max(BigDecimal.ZERO)));
				sales.put("activity_fullminus_id", a.getString("aid"));
				tips.put(tip("2", String.format(texts.getString("applied"), money(discount))));
			} else if (payMode.equals("2")) {
				String missing = money(new BigDecimal(a.getString("a_enoughMoney")).subtract(new BigDecimal(total)));
				tips.put(tip("2", String.format(texts.getString("short"), missing, money(discount))));
			}
		}
		JSONObject result = priced.has("error") ? fail(priced.getString("error")) : ok();
		return result.put("activity", new JSONArray().put(sales.put("activity_tips", tips)));
	}

	private static JSONObject tip(String position, String content) throws JSONException {
		return new JSONObject().put("position", position).put("content", content);
	}

	private JSONObject newOrder(JSONObject p) throws JSONException {
		JSONObject order = p.getJSONObject("order"), location = p.getJSONObject("location");
		String uid = order.optString("uid"), storeId = order.optString("store_id"), payMode = order.optString("pay_mode");
		JSONObject store = store(storeId);
		if (!mUsers.containsKey(uid) || store == null || !payMode.matches("[123]"))
			return fail("unknown user, store or pay mode");
		if (location.optString("phone").length() == 0 || location.optString("address").length() == 0)
			return fail("no delivery address");
		JSONObject priced = price(storeId, p.optJSONArray("cart"), true);
		String total = priced.getString("total");
		if (priced.has("error"))
			return fail(priced.getString("error"));
		if (new BigDecimal(total).compareTo(new BigDecimal(store.getString("s_consumption"))) < 0)
			return fail("below the minimum order");
		long now = System.currentTimeMillis();
		String sn = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(now)) + String.format(Locale.ROOT, "%04d", mNextOrder);
		JSONObject o = new JSONObject().put("id", String.valueOf(mNextOrder++)).put("s_id", storeId).put("u_id", uid)
				.put("o_sn", sn).put("status", "1").put("isHasten", "0").put("create_time", String.valueOf(now / 1000))
				.put("ship_time", "").put("pay_mode", payMode).put("pay_time", "").put("finish_time", "")
				.put("o_total", total).put("o_finalTotal", total).put("remark", order.optString("remark"))
				.put("l_phone", location.getString("phone")).put("l_name", location.optString("name"))
				.put("l_gender", location.optString("gender")).put("o_address", location.getString("address"))
				.put("o_isSuccess", "1").put("s_address", store.getString("s_address")).put("a_mobile", store.getString("s_phone"))
				.put("order_service", priced.getJSONArray("lines")).put("activity", new JSONArray());
		JSONObject a = activity(storeId);
		if (applies(a, payMode, total)) {
			BigDecimal discount = new BigDecimal(a.getString("a_originalPrice"));
			o.put("o_finalTotal", money(new BigDecimal(total).subtract(discount).max(BigDecimal.ZERO)));
			o.getJSONArray("activity").put(new JSONObject().put("a_featuresName", a.getString("a_featuresName"))
					.put("oa_title", a.getString("a_title")).put("discount", money(discount)));
		}
		mOrders.put(sn, o);
		move(o, 1);
		status(o);
		return ok().put("uid", uid).put("o_sn", sn);
	}

	/** Takes an order's goods out of stock and into the sales counts (sign 1), or puts them back (-1). */
	private void move(JSONObject o, int sign) throws JSONException {
		JSONArray lines = o.getJSONArray("order_service");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			int q = sign * Integer.parseInt(line.getString("quantity"));
			for (JSONObject g : goods(o.getString("s_id"), null)) {
				if (!g.getString("id").equals(line.getString("service_id")))
					continue;
				mStock.put(o.getString("s_id") + ":" + g.getString("id"), stock(o.getString("s_id"), g) - q);
				g.put("sales_total", String.valueOf(g.getInt("sales_total") + q));
				g.put("sales_monthly", String.valueOf(g.getInt("sales_monthly") + q));
			}
		}
	}

	private int stock(String store, JSONObject g) throws JSONException {
		Integer n = mStock.get(store + ":" + g.getString("id"));
		return n == null ? g.getInt("stock") : n;
	}

	private JSONArray myOrders(String uid) {
		JSONArray list = new JSONArray();
		List<JSONObject> all = new ArrayList<JSONObject>(mOrders.values());
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i).optString("u_id").equals(uid))
				list.put(all.get(i));
		return list;
	}

	private Object orderDetail(JSONObject p) {
		JSONObject o = order(p.optString("o_sn"), p.optString("uid"));
		return o == null ? fail("no such order") : new JSONArray().put(o);
	}

	private JSONObject order(String sn, String uid) {
		JSONObject o = mOrders.get(sn);
		return o != null && o.optString("u_id").equals(uid) ? o : null;
	}

	private static boolean paid(JSONObject o) {
		String t = o.optString("pay_time");
		return t.length() > 0 && !t.equals("null");
	}

	private static boolean open(JSONObject o) {
		return !o.optString("status").equals("-1") && !o.optString("o_isSuccess").equals("4");
	}

	/** An order still waiting for an online payment. */
	private static boolean unpaid(JSONObject o) {
		return !o.optString("pay_mode").equals("1") && !paid(o);
	}

	private JSONObject orderAction(String name, JSONObject o) throws JSONException {
		if (o == null || !open(o))
			return fail("no such open order");
		String state = o.getString("o_isSuccess");
		long now = System.currentTimeMillis() / 1000;
		if (name.equals("orderComplete") && (state.equals("2") || state.equals("3") || paid(o))) {
			o.put("o_isSuccess", "4").put("finish_time", String.valueOf(now));
		} else if (name.equals("orderCancel") && state.equals("1") && (o.getString("pay_mode").equals("1") || unpaid(o))) {
			o.put("status", "-1");
			move(o, -1);
		} else if (name.equals("orderCancel") && (state.equals("2") || state.equals("1") && paid(o))) {
			o.put("o_isSuccess", "3");
		} else if (name.equals("orderHasten") && !state.equals("3") && !unpaid(o) && !o.getString("isHasten").equals("1")) {
			o.put("isHasten", "1");
		} else if (name.equals("paymentByOnlineToCash") && state.equals("1") && unpaid(o)) {
			// Cash on delivery loses the online-pay full minus.
			o.put("pay_mode", "1").put("o_finalTotal", o.getString("o_total")).put("activity", new JSONArray());
		} else {
			return fail("not allowed now");
		}
		status(o);
		return ok();
	}

	/** Seller side, for tests: the seller takes the order (o_isSuccess 2). */
	public synchronized boolean accept(String sn) throws JSONException {
		JSONObject o = mOrders.get(sn);
		if (o == null || !open(o) || !o.getString("o_isSuccess").equals("1") || unpaid(o))
			return false;
		o.put("o_isSuccess", "2").put("ship_time", String.valueOf(System.currentTimeMillis() / 1000));
		status(o);
		return true;
	}

	/** For a test's own call only: the payment notice of an online order; nothing else sets pay_time. */
	public synchronized boolean pay(String sn) throws JSONException {
		JSONObject o = mOrders.get(sn);
		if (o == null || !open(o) || !unpaid(o))
			return false;
		o.put("pay_time", String.valueOf(System.currentTimeMillis() / 1000));
		status(o);
		return true;
	}

	/** Sets the display text o_status from the state. */
	private void status(JSONObject o) throws JSONException {
		String state = o.getString("o_isSuccess"), key;
		if (o.getString("status").equals("-1")) key = "cancelled";
		else if (state.equals("4")) key = "done";
		else if (state.equals("3")) key = "cancelRequested";
		else if (state.equals("2")) key = "accepted";
		else key = unpaid(o) ? "unpaid" : "new";
		o.put("o_status", mData.getJSONObject("texts").getString(key));
	}

	private JSONObject orderDelete(JSONObject p) {
		JSONObject o = order(p.optString("o_sn"), p.optString("uid"));
		if (o == null || open(o))
			return fail("only finished or cancelled orders of their owner can go");
		mOrders.remove(o.optString("o_sn"));
		return ok();
	}

	private JSONObject orderDeleteBatch(JSONObject p) {
		List<String> ids = new ArrayList<String>();
		for (String s : (p.optString("order_ids") + "," + p.optString("order_temp_ids")).split(","))
			if (s.trim().length() > 0)
				ids.add(s.trim());
		int n = 0;
		for (Iterator<JSONObject> it = mOrders.values().iterator(); it.hasNext();) {
			JSONObject o = it.next();
			if (ids.contains(o.optString("id")) && !open(o)) {
				it.remove();
				n++;
			}
		}
		return n > 0 ? ok() : fail("nothing deleted");
	}

	private JSONObject addEvaluation(JSONObject p) throws JSONException {
		JSONObject o = null;
		for (JSONObject x : mOrders.values())
			if (x.optString("id").equals(p.optString("oid")) && x.optString("u_id").equals(p.optString("uid")))
				o = x;
		int level = p.optInt("level");
		if (o == null || !o.getString("o_isSuccess").equals("4") || o.has("evaluation") || level < 1 || level > 5)
			return fail("order can't be evaluated");
		JSONArray liked = p.optJSONArray("goods"), great = new JSONArray(), lines = o.getJSONArray("order_service");
		for (int i = 0; i < lines.length(); i++)
			if (liked != null && has(liked, lines.getJSONObject(i).getString("service_id")))
				great.put(new JSONObject().put("s_name", lines.getJSONObject(i).getString("s_name")));
		o.put("evaluation", new JSONObject().put("e_level", String.valueOf(level)).put("e_comment", p.optString("comment"))
				.put("e_reply", "").put("isGreat", great));
		return ok();
	}

	/** Builds the order string the pay client signs on; it marks nothing paid. */
	private JSONObject aliPay(JSONObject p) throws Exception {
		JSONObject o = order(p.optString("o_sn"), p.optString("u_id"));
		if (o == null || !open(o) || !o.getString("pay_mode").equals("2") || paid(o))
			return fail("no order waiting for online payment");
		JSONObject ali = mData.getJSONObject("alipay");
		JSONArray lines = o.getJSONArray("order_service");
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < lines.length(); i++)
			body.append(i > 0 ? "," : "").append(lines.getJSONObject(i).getString("s_name")).append(" x")
					.append(lines.getJSONObject(i).getString("quantity"));
		String info = "partner=\"" + ali.getString("partner") + "\"&seller_id=\"" + ali.getString("seller")
				+ "\"&out_trade_no=\"" + o.getString("o_sn") + "\"&subject=\"" + lines.getJSONObject(0).getString("s_name")
				+ "\"&body=\"" + body + "\"&total_fee=\"" + o.getString("o_finalTotal")
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		String sign = Base64.encodeToString(sha.digest((info + ali.getString("key")).getBytes("UTF-8")), Base64.NO_WRAP);
		return ok().put("orderInfo", info + "&sign=\"" + sign + "\"&sign_type=\"SHA256\"");
	}

	// ---------------------------------------------------------------- records

	private JSONObject joinUs(JSONObject location) throws JSONException {
		if (location.optString("phone").length() == 0 || location.optString("address").length() == 0)
			return fail("phone and address needed");
		record("joinUs", location);
		return ok();
	}

	private JSONObject keep(String kind, JSONObject p, String text) throws JSONException {
		if (text.length() == 0)
			return fail("empty");
		record(kind, p);
		return ok();
	}

	private void record(String kind, JSONObject value) throws JSONException {
		if (!mRecords.containsKey(kind))
			mRecords.put(kind, new ArrayList<JSONObject>());
		mRecords.get(kind).add(value.put("time", String.valueOf(System.currentTimeMillis() / 1000)));
	}

	/** What joinUs, objection, uploadDebugLog ("log") and the crash upload ("crash") have stored. */
	public synchronized List<JSONObject> records(String kind) {
		List<JSONObject> list = mRecords.get(kind);
		return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}

	// ---------------------------------------------------------------- update package

	private JSONObject apkInfo() throws IOException, JSONException {
		return copy(mData.getJSONObject("apkInfo")).put("size", String.format(Locale.ROOT, "%.1fKB", apk().length / 1024f));
	}

	/** A small zip standing for the update package. */
	private synchronized byte[] apk() throws IOException {
		if (mApk == null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("README"));
			zip.write("Stand-in update package of the shop's backend stand-in.\n".getBytes("UTF-8"));
			zip.close();
			mApk = bytes.toByteArray();
		}
		return mApk;
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject ok() {
		try {
			return new JSONObject().put("status", 1);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject fail(String message) {
		try {
			return new JSONObject().put("status", 0).put("msg", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject copy(JSONObject from, String... drop) throws JSONException {
		JSONObject to = new JSONObject();
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String key = it.next();
			to.put(key, from.get(key));
		}
		for (String key : drop)
			to.remove(key);
		return to;
	}

	private static boolean has(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++)
			if (array.optString(i).equals(value))
				return true;
		return false;
	}

	private static String money(BigDecimal m) {
		return m.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private String hex(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(Character.forDigit(mRandom.nextInt(16), 16));
		return sb.toString();
	}

	private static String strip(String url) {
		return url.startsWith("/") ? url.substring(1) : url;
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
