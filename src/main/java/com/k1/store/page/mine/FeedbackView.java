/*
 * Shows the feedback form and posts its text, with the logged-in user's phone, as the "objection"
 * request. onClick validates the text and starts loading. HttpRequest then calls callback off the
 * main thread, and callback hops to the main looper to stop the title's loading, show a toast and,
 * on success, finish the activity. stopLoading assumes this view's context is the Activity that
 * holds the title bar.
 */
package com.k1.store.page.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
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

import k1.frame.utils.LogUtils;
import k1.frame.utils.Res;
import k1.frame.views.Title;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackView extends GeneralView implements
		android.view.View.OnClickListener, RequestCallback {
	
	private Button mSendButton;
	private EditText mContentText;

	public FeedbackView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.activity_feedback,
				this);
		mSendButton = (Button) findViewById(R.id.send);
		mSendButton.setOnClickListener(this);
		mContentText = (EditText) findViewById(R.id.feedback_content);
	}

	@Override
	public void onClick(View v) {
		Editable text = mContentText.getText();
		// Null or empty text only shows a toast, and no request is sent.
		if(TextUtils.isEmpty(text)) {
			TipsUtils.showToast(getContext(), R.string.toast_feedback_content_null);
		} else {
			showLoading();
			JSONObject json = new JSONObject();
			// A JSONException is swallowed, so the request can go out missing the phone or content
			// field.
			try {
				json.put("phone",LoginCache.getInstence(getContext()).getUser().getPhone());
				json.put("content", text.toString());
			} catch (JSONException e) {
			}
			// The request runs on a child thread; callback reports its outcome.
			new HttpRequest(this).postRequestOnChildThread("objection", json);
		}
	}

	@Override
	public void stopLoading() {
		Activity a = (Activity) getContext();
		// Finds the shared title bar by its framework id and passes 1000 to its stopLoading.
		Title t = (Title) a.findViewById(Res.title.id);
		t.stopLoading(1000);
	}

	@Override
	public void callback(String data) {
		LogUtils.d("吐槽反馈:" + data);
		boolean ok = false;
		// A parse error, a missing "status" or any value other than "1" leaves ok false. For
		// example, {"status":"0"} shows the connect-failed toast.
		try {
			ok = new JSONObject(data).getString("status").equals("1");
		} catch (Exception e) {
		}
		// Copied to a final local so the Runnable can capture it.
		final boolean success = ok;
		// Success closes the page; a failure keeps the text for another try.
		new Handler(getContext().getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				stopLoading();
				if (success) {
					TipsUtils.showToast(getContext(), R.string.toast_feedback_success);
					((Activity)getContext()).finish();
				} else {
					TipsUtils.showToast(getContext(), R.string.toast_connect_faild);
				}
			}
		});
	}
}
