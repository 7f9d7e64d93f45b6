package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay client (a billing service that can't be had here): it pays nothing.
 * pay answers the status "6001" (cancelled by the user) unless a test's own call to
 * setResultStatus has set another one.
 */
public class PayTask {

	private static String sResultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only. */
	public static void setResultStatus(String status) {
		sResultStatus = status;
	}

	/** Blocks like a payment would and returns its status code ("9000" is paid). */
	public String pay(String orderInfo) {
		// Returns at once with the bare code, unlike Alipay, whose pay blocks and answers a
		// "resultStatus={…};memo=…" string.
		return sResultStatus;
	}
}
