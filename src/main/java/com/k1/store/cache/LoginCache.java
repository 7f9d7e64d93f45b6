/*
 * Holds the signed-in user for the app and drives login requests. On first access it reads the
 * encrypted user JSON from the local data store, falls back to an empty logged-out user, and
 * starts an automatic login in the background. Each login mode sets the phone (and the invite) on
 * the current user. login then builds a payload of the uid plus encrypted login info and posts it.
 * A successful automatic login replaces the user and stores it encrypted again, as
 * saveLoginInfo2Local does; logout blanks both.
 */
package com.k1.store.cache;

import android.content.Context;
import android.text.TextUtils;

import com.k1.store.net.HttpRequest;
import com.k1.store.net.RequestCallback;
import com.k1.store.obj.User;
import com.k1.store.utils.Encrypt;
import com.k1.store.utils.LocalUtils;

import org.json.JSONObject;

public class LoginCache {

	private User mUser;
	private LocalUtils.Local mLocal;
	private Encrypt mEncrypt;
	public static LoginCache sCache;
	private String mLoginPhone;
	private String mVerification;
	/**
	 * Set by setVerification. getVerification treats the code as expired five minutes after this
	 * time.
	 */
	private long mVerificationStartTime;

	public static LoginCache getInstence(Context context) {
		if (null == sCache)
			sCache = new LoginCache(context);
		return sCache;
	}

	private LoginCache(Context context) {
		mLocal = LocalUtils.getInstence(LocalConst.TAG_DATA);
		mEncrypt = new Encrypt("YOUR_IV_PARAMETER",
				"YOUR_DEFAULT_KEY");
		launcherLogin();
	}

	private void launcherLogin() {
		// Missing, empty, undecryptable or malformed data all lead to a blank user, so mUser is
		// set in every branch.
		String info = mLocal.getString(LocalConst.Data.USER);
		if (TextUtils.isEmpty(info))
			mUser = new User(new JSONObject(), false);
		else
			try {
				info = mEncrypt.decrypt(info);
				mUser = new User(new JSONObject(info), false);
			} catch (Exception e) {
				e.printStackTrace();
				// 无法读取的用户按未登录处理
				mUser = new User(new JSONObject(), false);
			}
		// The automatic login sends "1" as the first flag with an empty password. It sends login
		// type "0" when no uid is stored or the uid is "0", and "1" otherwise.
		String loginType = "1";
		if (TextUtils.isEmpty(mUser.getUid()) || mUser.getUid().equals("0")) {
			loginType = "0";
		}
		String password = "";
		loginInThread("1", password, loginType, mLoginCallabck);
	}

	/**
	 * Sends an empty code.
	 */
	public void verificationLogin(String phone, RequestCallback c) {
		verificationLogin(phone, "", c);
	}

	/** A login by the code that the server sent to phone; the code goes as the password. */
	public void verificationLogin(String phone, String code, RequestCallback c) {
		mUser.setPhone(phone);
		String loginType = "2";
		loginInThread("1", code, loginType, c);
	}

	public void inviteLogin(String phone, String invite, String code, RequestCallback l) {
		mUser.setPhone(phone);
		mUser.setInvite(invite);
		String loginType = "2";
		loginInThread("1", code, loginType, l);
	}

	public void passwordLogin(String phone, String password, RequestCallback l) {
		mUser.setPhone(phone);
		String loginType = "2";
		loginInThread("0", password, loginType, l);
	}

	/**
	 * Used only by the automatic login. The user is replaced only when the reply has status "1"
	 * and a "user" object, and any parse error is silently ignored.
	 */
	RequestCallback mLoginCallabck = new RequestCallback() {
		@Override
		public void callback(String result) {
			try {
				JSONObject json = new JSONObject(result);
				String status = json.getString("status");
				if (null != status && status.equals("1")) {
					JSONObject userJson = json.getJSONObject("user");
					if (null != userJson)
						saveLoginInfo2Local(userJson);
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Each call starts a new thread that builds the payload. The request itself then goes through
	 * postRequestOnSingleThread, and the callback is handed to HttpRequest.
	 */
	public void loginInThread(final String checkPasswork,
			final String password, final String loginType,
			final RequestCallback callback) {
		new Thread() {
			@Override
			public void run() {
				login(checkPasswork, password, loginType, callback);
			}
		}.start();

	}

	private void login(String checkPasswork, String password,
			String loginType, RequestCallback callback) {
		JSONObject json = new JSONObject();

		try {
			json.put("uid", mUser.getUid());
			String info = mUser.getLoginInfo(checkPasswork, password, loginType);
			String k1ca = mUser.getK1ca();
			// Falls back to the default key when the user has none, as in the logged-out state.
			k1ca = TextUtils.isEmpty(k1ca) ? "YOUR_DEFAULT_KEY"
					: k1ca;
			Encrypt e = new Encrypt("YOUR_IV_PARAMETER", k1ca);
			info = e.encrypt(info);
			json.put("info", info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpRequest(callback).postRequestOnSingleThread("login", json);
	}

	public boolean isLogin() {
		return mUser.isLogin();
	}

	public void saveLoginInfo2Local(JSONObject json) {
		// mUser is replaced before the encrypted write, so if encryption fails the new user is
		// kept in memory only.
		mUser = new User(json, true);
		try {
			String info = mEncrypt.encrypt(json.toString());
			mLocal.putString(LocalConst.Data.USER, info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void logout() {
		mUser = new User(new JSONObject(), false);
		mLocal.putString(LocalConst.Data.USER, "");
	}

	public User getUser() {
		return mUser;
	}

	public void setLoginPhone(String phone) {
		mLoginPhone = phone;
	}

	public String getLoginPhone() {
		return mLoginPhone;
	}

	/**
	 * Example: for a code set at time T, a call at T + 300001 ms returns null. After
	 * cleanVerification the start time is 0, so it returns null too.
	 */
	public String getVerification() {
		if (System.currentTimeMillis() - mVerificationStartTime > 1000 * 60 * 5)
			return null;
		return mVerification;
	}

	public void cleanVerification() {
		mVerificationStartTime = 0;
		mVerification = null;
	}

	public void setVerification(String verification) {
		mVerificationStartTime = System.currentTimeMillis();
		mVerification = verification;
	}
}
