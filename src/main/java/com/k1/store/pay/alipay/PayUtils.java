package com.k1.store.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.k1.store.page.order.OrderDetailView;
import com.k1.store.utils.Res;
import com.k1.store.utils.TipsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays an order with Alipay: the server's reply carries the signed order string, the payment runs
 * on a worker thread, and its outcome is shown on the UI thread before the order detail reloads.
 */
public class PayUtils {

	private static final String RESULT_PAID = "9000";

	private Activity mActivity;
	/**
	 * The Handler binds to the looper of the thread that constructs this object, so construct it
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler();

	public PayUtils(Activity activity) {
		mActivity = activity;
	}

	public void pay(JSONObject json) throws JSONException {
		final String orderInfo = json.getString("orderInfo");
		// PayTask.pay blocks until the payment UI returns, so it runs off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				final String status = new PayTask(mActivity).pay(orderInfo);
				mHandler.post(new Runnable() {
					public void run() {
						// Any status other than RESULT_PAID, null included, is shown as not
						// completed.
						TipsUtils.showToast(mActivity, RESULT_PAID.equals(status) ? "支付成功" : "支付未完成");
						OrderDetailView detail = (OrderDetailView) mActivity.findViewById(Res.id.order_detail_view);
						// Null when the order detail page is not in this activity.
						if (detail != null) {
							detail.onResume();
						}
					}
				});
			}
		}).start();
	}
}
