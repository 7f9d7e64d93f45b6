/*
 * Change-password form. onClick checks both fields and, if they pass, posts a "user" object with
 * the logged-in uid and the new password to "updateUserInfo". callback parses the reply and posts
 * a toast through mHandler. Status "1" also finishes the activity; any other result shows the
 * error toast.
 */
package com.k1.store.page.mine;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.k1.store.R;
import com.k1.store.cache.LoginCache;
import com.k1.store.net.HttpRequest;
import com.k1.store.net.RequestCallback;
import com.k1.store.page.GeneralView;
import com.k1.store.utils.TipsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordView extends GeneralView implements
		android.view.View.OnClickListener, RequestCallback {

	private EditText mOneText;
	private EditText mSecText;
	private Button mCommit;
	/**
	 * Bound to the looper of the thread that constructs this view, and used to run callback's UI
	 * work from whatever thread the reply arrives on.
	 */
	private Handler mHandler = new Handler();

	public PasswordView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.activity_password, this);
		mOneText = (EditText) findViewById(R.id.first);
		mSecText = (EditText) findViewById(R.id.second);
		mCommit = (Button) findViewById(R.id.commit);
		mCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Checks run in order and stop at the first failure: empty first field, first field under
		// 6 chars, empty second field, then mismatch. For example, "abc12" fails on length, and
		// "abc123" against "abc124" fails on mismatch.
		if(TextUtils.isEmpty(mOneText.getText())) {
			TipsUtils.showToast(getContext(), R.string.toast_password_enter);
			return;
		}
		// Only the first field's length is checked; since the second must equal it, it passes too.
		if(mOneText.getText().length()<6) {
			TipsUtils.showToast(getContext(), R.string.toast_password_length);
			return;
		}
		if(TextUtils.isEmpty(mSecText.getText())) {
			TipsUtils.showToast(getContext(), R.string.toast_password_confirm);
			return;
		}
		if(!mOneText.getText().toString().equals(mSecText.getText().toString())) {
			TipsUtils.showToast(getContext(), R.string.toast_password_equals_error);
			return;
		}else{
			String newPassword = mOneText.getText().toString();
			JSONObject body = new JSONObject();
			JSONObject user = new JSONObject();
			// On JSONException the trace is printed and the request still goes out, possibly
			// missing fields.
			try {
				user.put("uid", LoginCache.getInstence(getContext()).getUser().getUid());
				user.put("password", newPassword);
				body.put("user", user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequest request = new HttpRequest(this);
			// The reply comes back through callback.
			request.postRequestOnSingleThread("updateUserInfo", body);
		}
	}

	@Override
	public void callback(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// Returns early on success, so only the success toast is posted.
			if(json.getString("status").equals("1")){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						TipsUtils.showToast(getContext(), R.string.toast_password_edit_success);
						getActivity().finish();
					}
				});
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				TipsUtils.showToast(getContext(), R.string.toast_password_edit_error);
			}
		});
	}
}
