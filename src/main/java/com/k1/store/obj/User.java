/*
 * Holds a user parsed from JSON, with a flag for whether the user is logged in. getLoginInfo
 * builds the JSON login text from these fields plus the device's Android ID and the app version.
 */
package com.k1.store.obj;

import com.k1.store.net.HttpConst;
import com.k1.store.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户, 数据为登录返回的 user(键见 HttpConst.User)
 */
public class User extends JsonObj {

	private String mUid;
	private String mName;
	private String mPhone;
	private String mK1ca;
	/**
	 * Never read from the JSON; stays null until setInvite is called.
	 */
	private String mInvite;
	private boolean mIsLogin;

	public User(JSONObject json, boolean isLogin) {
		super(json);
		mUid = getValue(HttpConst.User.UID);
		mName = getValue(HttpConst.User.NAME);
		mPhone = getValue(HttpConst.User.PHONE);
		mK1ca = getValue(HttpConst.User.K1CA);
		mIsLogin = isLogin;
	}

	public String getUid() {
		return mUid;
	}

	public String getName() {
		return mName;
	}

	public String getPhone() {
		return mPhone;
	}

	/**
	 * Also writes the number into the object from getJSONObject, so anything that saves that
	 * object keeps the change.
	 */
	public void setPhone(String phone) {
		mPhone = phone;
		try {
			getJSONObject().put(HttpConst.User.PHONE, phone);
		} catch (JSONException e) {
		}
	}

	public void setInvite(String invite) {
		mInvite = invite;
	}

	/**
	 * 用户的加密密钥
	 */
	public String getK1ca() {
		return mK1ca;
	}

	public boolean isLogin() {
		return mIsLogin;
	}

	/**
	 * 登录信息(JSON 文本), 加密后作为 info 提交
	 * 
	 * @param checkPassword
	 *            "1" 验证码登录, "0" 密码登录
	 * @param loginType
	 *            "0" 无用户, "1" 已保存的用户自动登录, "2" 手机号登录
	 */
	public String getLoginInfo(String checkPassword, String password, String loginType) {
		// With org.json, putting a null value removes the key, so a null uid, phone or invite is
		// left out of the text.
		JSONObject json = new JSONObject();
		try {
			json.put(HttpConst.Login.UID, mUid);
			json.put(HttpConst.Login.ANDROIDID, Utils.getAndroidID());
			json.put(HttpConst.Login.ACCOUNT, mPhone);
			json.put(HttpConst.Login.PASSWORD, password);
			json.put(HttpConst.Login.CODE, checkPassword);
			json.put(HttpConst.Login.INVITE, mInvite);
			json.put(HttpConst.Login.VERSION, Utils.getVersion());
			json.put(HttpConst.Login.LOGINTYPE, loginType);
		} catch (JSONException e) {
		}
		return json.toString();
	}
}
