/*
 * Shows a contact form for a Location and submits it with the joinUs request. initViews inflates
 * the form, wires the address, confirm and gender rows, copies the Location into the fields and
 * syncs the gender checkboxes. Confirm checks phone, address and room in order, copies each
 * accepted value into the Location, then posts the data. The address row moves the shared pager to
 * screen 2, and a successful reply moves it to screen 0.
 */
package com.k1.store.page.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.net.HttpRequest;
import com.k1.store.net.RequestCallback;
import com.k1.store.obj.Location;
import com.k1.store.page.GeneralView;
import com.k1.store.utils.CheckUtils;
import com.k1.store.utils.TipsUtils;

import k1.frame.interfaces.OnPageFocusListener;
import k1.frame.utils.Res;
import k1.frame.widget.Pager;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressView extends GeneralView implements View.OnClickListener,
		OnPageFocusListener {

	/**
	 * Read to fill the form, written by the gender rows and the checks, then serialized by
	 * send2k1.
	 */
	private Location mLocation;

	public AddressView(Context context, Location location) {
		super(context);

		mLocation = location;

		initViews(context);
	}

	public void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.activity_address, this);

		findViewById(R.id.select_address).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);

		setGeneralInfo(R.id.select_address, 0, "点击选择地址",
				R.drawable.arrow_right);
		// The boy row starts with a checked icon, but sexSelect below redraws both icons from the
		// Location's gender.
		setGeneralInfo(R.id.boy, R.drawable.boy, "先生", R.drawable.checkbox_checked);
		findViewById(R.id.boy).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLocation.setGender("帅锅");
				sexSelect();
			}
		});
		setGeneralInfo(R.id.girl, R.drawable.girl, "小姐",
				R.drawable.checkbox_unchecked);
		findViewById(R.id.girl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLocation.setGender("妹纸");
				sexSelect();
			}
		});

		setLocation();

		sexSelect();
	}

	/**
	 * Compares the Location's gender with each row's literal, so the gender must not be null; a
	 * value that matches neither leaves both boxes unchecked.
	 */
	public void sexSelect() {
		String sex = mLocation.getGender();

		ImageView iv = (ImageView) findViewById(R.id.boy).findViewById(
				R.id.option);
		if (sex.equals("帅锅")) {
			iv.setImageResource(R.drawable.checkbox_checked);
		} else {
			iv.setImageResource(R.drawable.checkbox_unchecked);
		}

		iv = (ImageView) findViewById(R.id.girl).findViewById(R.id.option);
		if (sex.equals("妹纸")) {
			iv.setImageResource(R.drawable.checkbox_checked);
		} else {
			iv.setImageResource(R.drawable.checkbox_unchecked);
		}
	}

	public void setLocation() {

		TextView name = (TextView) findViewById(R.id.contacts);
		name.setText(mLocation.getName());

		TextView phone = (TextView) findViewById(R.id.phone);
		phone.setText(mLocation.getPhone());

		TextView room = (TextView) findViewById(R.id.room);
		room.setText(mLocation.getRoom());

		// Hides the picker row and the extra phone row and shows the detail line with the stored
		// address, which checkAddressDetail later reads back.
		findViewById(R.id.subphone_layout).setVisibility(View.GONE);
		findViewById(R.id.select_address).setVisibility(View.GONE);

		findViewById(R.id.address_detail_layout).setVisibility(View.VISIBLE);
		TextView address = (TextView) findViewById(R.id.address_detail);
		address.setText(mLocation.getAddress());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.select_address) {
			Activity activity = (Activity) getContext();
			Pager pager = (Pager) activity.findViewById(Res.pager.id);
			pager.scrollToScreen(2);
		} else if (v.getId() == R.id.confirm) {
			checkInfo();
		}
	}

	@Override
	public void onPageFocus(boolean isfocus) {
		// Only gaining focus updates the picker row's text, and only when the address is
		// non-empty.
		if (isfocus) {
			String addr = mLocation.getAddress();
			if (!TextUtils.isEmpty(addr)) {
				View select_address = findViewById(R.id.select_address);
				TextView text = (TextView) select_address
						.findViewById(R.id.text);
				text.setText(addr);
			}
		}
	}

	private void checkInfo() {
		do {

			// A non-empty name is copied into the Location, but an empty one does not stop the
			// submit. The first later check that fails shows its toast and breaks out.
			checkName();

			boolean isPhone = checkPhone();
			if (!isPhone) {
				TipsUtils.showToast(getContext(),
						R.string.toast_error_phone_number);
				break;
			}

			boolean isAddress = checkAddressDetail();
			if (!isAddress) {
				TipsUtils.showToast(getContext(), R.string.toast_enter_address);
				break;
			}

			boolean isRoom = checkRoom();
			if (!isRoom) {
				TipsUtils.showToast(getContext(),
						R.string.toast_enter_dorm_number);
				break;
			}

			send2k1();

		} while (false);
	}

	private boolean checkAddressDetail() {

		TextView detail = (TextView) findViewById(R.id.address_detail);

		if (detail.getText() != null) {
			String text = detail.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				mLocation.setAddress(text);
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the loading state first, and stopLoading in either callback branch ends it. The
	 * address is sent with the room appended after a dash and a fixed suffix.
	 */
	private void send2k1() {
		showLoading();

		JSONObject object = new JSONObject();
		JSONObject location = new JSONObject();
		try {
			location.put("name", mLocation.getName());
			// Gender is sent as the Location's code, not as the text that sexSelect compares.
			location.put("gender", mLocation.getGenderCode());
			location.put("phone", mLocation.getPhone());
			location.put("address", mLocation.getAddress() + "-"
					+ mLocation.getRoom() + "号");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			object.put("location", location);
		} catch (JSONException e) {
		}
		new HttpRequest(rc).postRequestOnChildThread("joinUs", object);
	}

	RequestCallback rc = new RequestCallback() {

		@Override
		public void callback(String data) {
			try {
				JSONObject object = new JSONObject(data);
				String status = object.getString("status");
				// Either "true" or "1" counts as accepted. A missing status or an unparsable reply
				// throws, is caught and falls to the failure branch.
				if (status.equals("true") || status.equals("1")) {
					// UI work is posted to a Handler on the context's main looper, so it runs on
					// the main thread whichever thread delivers the reply.
					new Handler(getContext().getMainLooper())
							.post(new Runnable() {

								@Override
								public void run() {
									TipsUtils.showToast(getContext(),
											R.string.toast_join_us_tips);

									Activity activity = (Activity) getContext();
									Pager pager = (Pager) activity
											.findViewById(Res.pager.id);
									pager.scrollToScreen(0);

									stopLoading(100);
								}
							});
					// Returning skips the failure toast below.
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// A refusal or no reply stops the loading and keeps the form for another try.
			new Handler(getContext().getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					TipsUtils.showToast(getContext(),
							R.string.toast_connect_faild);
					stopLoading(100);
				}
			});
		}
	};

	private boolean checkName() {
		TextView name = (TextView) findViewById(R.id.contacts);
		if (name.getText() != null) {
			String text = name.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				mLocation.setName(text);
				return true;
			}
		}
		return false;
	}

	/**
	 * Only a non-empty text that CheckUtils accepts is copied into the Location.
	 */
	private boolean checkPhone() {

		TextView phone = (TextView) findViewById(R.id.phone);

		if (phone.getText() != null) {
			String text = phone.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				boolean isPhone = CheckUtils.isPhone(text);
				if (isPhone) {
					mLocation.setPhone(text);
					return true;
				}
			}
		}
		return false;
	}

	private boolean checkRoom() {

		TextView room = (TextView) findViewById(R.id.room);

		if (room.getText() != null) {
			String text = room.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				mLocation.setRoom(text);
				return true;
			}
		}
		return false;
	}

}
