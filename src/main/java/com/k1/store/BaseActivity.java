/*
 * Base activity that adds itself to the NetUtils listener list in onCreate and removes itself in
 * onDestroy; netwrokStatusChanged does nothing here, so subclasses override it.
 */
package com.k1.store;

import android.app.Activity;
import android.os.Bundle;

import com.k1.store.utils.NetUtils;

/**
 * 普通Activity
 *
 */
public class BaseActivity extends Activity implements NetUtils.NetworkListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		NetUtils.getInstence().addListener(this);
	}
	@Override
	public void netwrokStatusChanged(boolean isConnected) {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		NetUtils.getInstence().removeListener(this);
	}
}
