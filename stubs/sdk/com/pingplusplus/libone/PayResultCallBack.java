package com.pingplusplus.libone;

import android.content.Intent;

/**
 * Stand-in for the Ping++ result callback (the SDK is not served): the one member the app
 * implements.
 */
public interface PayResultCallBack {

	void getPayResult(Intent data);
}
