/*
 * First screen of the join page, with two buttons. Contact opens a confirm dialog whose second
 * button starts a dial intent for the number in R.string.tel. Join scrolls the activity's pager to
 * screen 1. callback is empty because this view sends no request.
 */
package com.k1.store.page.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.k1.store.R;
import com.k1.store.net.RequestCallback;
import com.k1.store.page.GeneralView;
import com.k1.store.utils.TipsUtils;

import k1.frame.utils.Res;
import k1.frame.widget.Pager;

public class K1View extends GeneralView implements View.OnClickListener,
		RequestCallback {

	private Button mContactButton;
	private Button mJoinButton;

	public K1View(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.activity_k1, this);
		mContactButton = (Button) findViewById(R.id.contact);
		mContactButton.setOnClickListener(this);
		mJoinButton = (Button) findViewById(R.id.join);
		mJoinButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mContactButton) {
			TipsUtils
			.createDialog(getContext(),
					R.string.dialog_join_us_message)
					.setButtonText(R.string.dialog_join_us_cancel,
							R.string.dialog_join_us_sure)
					.setButton2OnClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.tel)));
							// FLAG_ACTIVITY_NEW_TASK lets the dial intent start even if the
							// context is not an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
						}

					}).show();
		} else if (v == mJoinButton) {
			Activity a = (Activity) getContext();
			// Relies on the hosting activity containing the framework pager; if the lookup returns
			// null, the next line throws.
			Pager p = (Pager) a.findViewById(Res.pager.id);
			// Screen 1 is the AddressView in JoinConfig's pager.
			p.scrollToScreen(1);
		}
	}

	@Override
	public void callback(String data) {
	}

}
