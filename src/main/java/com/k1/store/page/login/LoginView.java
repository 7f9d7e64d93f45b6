/*
 * Shows a login form in one of two modes, password (0) or phone code (1), chosen from the opening
 * intent's login_type extra, and submits it through LoginCache. Taps reach onClick, which reopens
 * the page in the other mode, requests a code, or validates and submits the form. A code request
 * posts the encrypted phone and starts a one-second countdown on mHandler. The reply comes to
 * callback, which stores the user on success and posts a toast and the activity's finish.
 */
package com.k1.store.page.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.cache.LoginCache;
import com.k1.store.net.HttpRequest;
import com.k1.store.net.RequestCallback;
import com.k1.store.page.GeneralView;
import com.k1.store.page.mine.ProtocolConfig;
import com.k1.store.utils.CheckUtils;
import com.k1.store.utils.Encrypt;
import com.k1.store.utils.TipsUtils;

import k1.frame.PageActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends GeneralView implements View.OnClickListener,
		RequestCallback {

	private View mHasInvite;
	private int mLoginType = 0;
	private EditText mUserText, mPassword, mInviteText;
	private TextView mLoginTypeText;
	private Button mVerification, mLoginButton;
	private LoginCache mLoginCache;
	private int mCount = 90;
	/**
	 * Created with the view, so runnables posted by countDown and loginSuccess run on the looper
	 * of the thread that built the view.
	 */
	private Handler mHandler = new Handler();

	public LoginView(Context context) {
		super(context);
		mLoginCache = LoginCache.getInstence(context);
		LayoutInflater.from(context).inflate(R.layout.activity_login, this);

		mLoginTypeText = (TextView) findViewById(R.id.change_login_type);
		mUserText = (EditText) findViewById(R.id.name);
		mPassword = (EditText) findViewById(R.id.password);
		mInviteText = (EditText) findViewById(R.id.invite);
		mLoginButton = (Button) findViewById(R.id.login);
		mHasInvite = findViewById(R.id.has_invite);

		mLoginButton.setOnClickListener(this);

		// The view's context must be an Activity. Only a login_type of exactly 1 picks code mode;
		// any other value or a missing extra keeps password mode.
		Intent intent = ((Activity) getContext()).getIntent();
		if (intent != null) {
			int type = intent.getIntExtra("login_type", 0);
			if (type == 1) {
				mLoginType = 1;
				initLoginView(mLoginType);
				return;
			}
		}
		initLoginView(mLoginType);
	}

	/**
	 * Mode 1 relabels the fields for phone and code, shows the code button and the invite link,
	 * and sets numeric keyboards. Other modes hide the invite link. Both paths then wire the mode
	 * switch and the protocol link.
	 */
	private void initLoginView(int type) {
		switch (type) {
		case 1:
			TextView nameText = (TextView) findViewById(R.id.name_text);
			TextView passwordText = (TextView) findViewById(R.id.password_text);

			mLoginTypeText.setText(getResources().getString(
					R.string.login_type_password));

			nameText.setText(getResources().getString(R.string.text_phone));
			passwordText.setText(getResources().getString(
					R.string.text_verification));

			mVerification = (Button) findViewById(R.id.get_verification);
			mVerification.setVisibility(View.VISIBLE);

			mHasInvite.setVisibility(View.VISIBLE);

			mVerification.setOnClickListener(this);

			mUserText.setInputType(InputType.TYPE_CLASS_PHONE);
			mPassword.setInputType(InputType.TYPE_CLASS_NUMBER);

			mHasInvite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					findViewById(R.id.invite_line).setVisibility(View.VISIBLE);
					findViewById(R.id.invite_layout).setVisibility(
							View.VISIBLE);
					mHasInvite.setClickable(false);
				}
			});

			break;
		default:
			mHasInvite.setVisibility(View.GONE);
			break;
		}

		mLoginTypeText.setOnClickListener(this);

		View v = findViewById(R.id.protocol);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageActivity.open(getContext(), ProtocolConfig.class);
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v == mLoginTypeText) {

			// Switching reopens the page in the other mode and finishes this activity. Mode 1
			// opens with no extra, which falls back to password mode; mode 0 passes login_type 1.
			switch (mLoginType) {
			case 1:
				PageActivity.open(getContext(), LoginConfig.class);
				break;

			default:
				Bundle b = new Bundle();
				b.putInt("login_type", 1);
				PageActivity.open(getContext(), LoginConfig.class, b);
				break;
			}
			Activity activity = (Activity) getContext();
			activity.finish();
		} else if (v == mVerification) {
			checkVerification();
		} else if (v == mLoginButton) {
			checkLogin();
		}
	}

	/**
	 * Each failed check shows one toast and stops. Password mode stores the typed phone first.
	 * Code mode uses the phone saved by checkVerification, and a non-empty invite code makes it an
	 * invite login.
	 */
	private void checkLogin() {

		Editable phone = mUserText.getText();

		if (TextUtils.isEmpty(phone)) {
			TipsUtils.showToast(getContext(), R.string.toast_phone_number_enter);
		} else {
			Editable pwd = mPassword.getText();
			if (TextUtils.isEmpty(pwd)) {
				if (mLoginType == 1) {
					TipsUtils.showToast(getContext(),
							R.string.toast_verification_enter);
				} else {
					TipsUtils.showToast(getContext(),
							R.string.toast_password_enter);
				}
			} else {

				if (mLoginType == 1) {

					// The server checks the code that it sent to the phone.
					Editable invateEA = mInviteText.getText();
					if (TextUtils.isEmpty(invateEA)) {
						verificationLogin(pwd.toString());
					} else {
						mLoginCache.inviteLogin(
								mLoginCache.getLoginPhone(),
								invateEA.toString(), pwd.toString(), this);
					}
				} else {
					mLoginCache.setLoginPhone(phone.toString());
					passwordLogin(pwd.toString());
				}
			}
		}
	}

	private void verificationLogin(String code) {
		mLoginCache.verificationLogin(mLoginCache.getLoginPhone(), code, this);
	}

	private void passwordLogin(String pwd) {
		mLoginCache.passwordLogin(mLoginCache.getLoginPhone(), pwd, this);
	}

	/**
	 * Only a non-empty text that CheckUtils accepts as a phone is stored and sent; any other input
	 * gets a toast.
	 */
	private void checkVerification() {
		Editable phone = mUserText.getText();
		if (!TextUtils.isEmpty(phone)) {

			if (CheckUtils.isPhone(phone.toString())) {

				mLoginCache.setLoginPhone(phone.toString());

				// the server makes the code and sends it to the phone
				sendVerification(mLoginCache.getLoginPhone());

			} else {
				TipsUtils.showToast(getContext(),
						R.string.toast_phone_number_error);
			}
		} else {
			TipsUtils.showToast(getContext(), R.string.toast_phone_number_enter);
		}
	}

	/**
	 * True only in phone-code mode; LoginConfig uses it to clear the cached verification when
	 * leaving.
	 */
	public boolean isLoginVerification() {
		if (mLoginType == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Wraps the phone in a JSON object, encrypts it to a string and sends that as the info field
	 * of a second object. The reply is ignored, and the countdown starts without waiting for it.
	 */
	private void sendVerification(String phone) {
		JSONObject object = new JSONObject();
		try {
			object.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String info = object.toString();
		Encrypt encrypt = new Encrypt("ENCRYPT_IV_PLACEHOLDER",
				"ENCRYPT_KEY_PLACEHOLDER");

		try {
			info = encrypt.encrypt(info);
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject request = new JSONObject();
		try {
			request.put("info", info);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new HttpRequest(new RequestCallback() {

			@Override
			public void callback(String response) {
			}
		}).postRequestOnChildThread("sendPhoneCode", request);

		// countDown decrements before drawing, so with mCount at 5 the button shows (4), (3), (2),
		// (1) one second apart while disabled, and at 0 it shows the plain label and is enabled
		// again.
		mCount = 5;
		countDown();
	}

	private void countDown() {

		mCount--;

		String textDefault = getResources()
				.getString(R.string.get_verification);

		String text = textDefault;

		if (mCount > 0) {
			text = "(" + mCount + ")" + textDefault;
		}

		mVerification.setText(text);

		if (mCount > 0) {

			mVerification.setEnabled(false);

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					countDown();
				}
			}, 1000);
		} else {
			mVerification.setEnabled(true);
		}
	}

	@Override
	public void callback(String response) {

		// The do-while(false) lets break leave once a status of "1" with a user object is found.
		// Any other path, including unparsable text or a missing field caught below, falls through
		// to false.
		boolean isSuccess = true;
		do {
			JSONObject object = null;
			try {
				object = new JSONObject(response);
				String status = object.getString("status");
				if (status != null) {
					if (status.equals("1")) {
						JSONObject user = object.getJSONObject("user");
						if (user != null) {
							LoginCache.getInstence(getContext())
									.saveLoginInfo2Local(user);
							isSuccess = true;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isSuccess = false;
		} while (false);

		loginSuccess(isSuccess);
	}

	private void loginSuccess(final boolean isSuccess) {
		// Posting to mHandler runs the toast and the finish on the thread that built the view,
		// whichever thread delivered the reply.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (isSuccess) {
					TipsUtils.showToast(getContext(),
							R.string.toast_login_success);
					Activity activity = (Activity) getContext();
					activity.finish();
				} else {
					TipsUtils.showToast(getContext(),
							R.string.toast_login_faild);
				}
			}
		});
	}
}
