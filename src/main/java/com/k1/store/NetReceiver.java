/*
 * Passes every received broadcast to the NetUtils singleton, which updates its network information
 * from the given context.
 */
package com.k1.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.k1.store.utils.NetUtils;

/**
 * 收集网络状态变化并写入NetUtils类中
 *
 */
public class NetReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		NetUtils.getInstence().setNetworkInfo(context);
	}

}
