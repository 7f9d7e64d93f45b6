package com.k1.store.page.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.page.GeneralView;

/**
 * The user agreement page: the agreement text from the app's resources.
 */
public class ProtocolView extends GeneralView {

	public ProtocolView(Context context) {
		super(context);
		// The layout is attached to this view before lookup. layout_protocol must contain
		// R.id.protocol, or setText fails.
		LayoutInflater.from(context).inflate(R.layout.layout_protocol, this);
		TextView protocol = (TextView) findViewById(R.id.protocol);
		protocol.setText(getString(R.string.protocol));
	}

}
