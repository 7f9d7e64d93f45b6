/*
 * Address and contact form shown as page 0 of the address pager. It edits the Location held by
 * AddressInfoCache, the same object AddressSelectView writes the chosen address into. It fills its
 * fields from that Location when created and refreshes the address text on resume and on page
 * focus. Confirming validates the fields, writing each valid one back, then saves locally and
 * finishes the activity. The layout depends on StoreCache.isMainStore(): the main store uses the
 * picker, room and second phone, other stores a GPS location page.
 */
package com.k1.store.page.address;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.cache.AddressInfoCache;
import com.k1.store.cache.StoreCache;
import com.k1.store.obj.Location;
import com.k1.store.page.GeneralView;
import com.k1.store.utils.CheckUtils;
import com.k1.store.utils.NameUtils;
import com.k1.store.utils.TipsUtils;

import k1.frame.PageActivity;
import k1.frame.interfaces.OnPageFocusListener;
import k1.frame.utils.Res;
import k1.frame.widget.Pager;

public class AddressView extends GeneralView implements View.OnClickListener, OnPageFocusListener {

	private Location mLocation;
	
	public AddressView(Context context) {
		super(context);
		initViews(context);
	}
	
	public void initViews(Context context) {
		mLocation = AddressInfoCache.getInstence().getLocation();
		
		LayoutInflater.from(context).inflate(R.layout.activity_address, this);
		findViewById(R.id.select_address).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);

		// The picker row starts with placeholder text and an arrow; onResume and onPageFocus
		// replace the text once an address exists.
		setGeneralInfo(R.id.select_address, 0, "点击选择地址", R.drawable.arrow_right);

		// The boy row is first drawn checked, but sexSelect at the end of initViews resets both
		// boxes from the stored gender.
		setGeneralInfo(R.id.boy, R.drawable.boy, "帅锅", R.drawable.checkbox_checked);
		findViewById(R.id.boy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLocation.setGender("帅锅");
				sexSelect();
			}
		});
		setGeneralInfo(R.id.girl, R.drawable.girl, "妹纸", R.drawable.checkbox_unchecked);
		findViewById(R.id.girl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLocation.setGender("妹纸");
				sexSelect();
			}
		});	
		// Relabels the button and fills the contact field with a name generated for the current
		// gender code; the name reaches the Location only on confirm.
		findViewById(R.id.random_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Button)v).setText("换一个");
				TextView tv = (TextView)findViewById(R.id.contacts);
				tv.setText(NameUtils.getRandomName(getContext(), mLocation.getGenderCode()));
			}
		});
		
		setLocation();
		sexSelect();
	}
	
	/**
	 * Only an exact match to one of the two row labels checks a box; any other stored gender
	 * leaves both unchecked.
	 */
	public void sexSelect() {
		String sex = mLocation.getGender();
		ImageView iv = (ImageView)findViewById(R.id.boy).findViewById(R.id.option);
		if(sex.equals("帅锅")) {
			iv.setImageResource(R.drawable.checkbox_checked);
		} else {
			iv.setImageResource(R.drawable.checkbox_unchecked);
		}
		
		iv = (ImageView)findViewById(R.id.girl).findViewById(R.id.option);
		if(sex.equals("妹纸")) {
			iv.setImageResource(R.drawable.checkbox_checked);
		} else {
			iv.setImageResource(R.drawable.checkbox_unchecked);
		}
	}
	
	public void setLocation() {
		TextView name = (TextView)findViewById(R.id.contacts);
		name.setText(mLocation.getName());
		TextView phone = (TextView)findViewById(R.id.phone);
		phone.setText(mLocation.getPhone());
		TextView room = (TextView)findViewById(R.id.room);
		room.setText(mLocation.getRoom());
		// Other stores hide the room, second phone and picker rows, show the stored address as
		// detail text, and offer the GPS row, which opens GpsConfig as a new page.
		if(!StoreCache.isMainStore()) {
			findViewById(R.id.room_layout).setVisibility(View.GONE);
			findViewById(R.id.subphone_layout).setVisibility(View.GONE);
			findViewById(R.id.select_address).setVisibility(View.GONE);
			TextView addressDetail = (TextView)findViewById(R.id.address_detail);
			addressDetail.setText(mLocation.getAddress());
			
			findViewById(R.id.gps).setVisibility(View.VISIBLE);
			setGeneralInfo(R.id.gps, R.drawable.gps, "选择您的位置", 0);
			findViewById(R.id.gps).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PageActivity.open(getContext(), GpsConfig.class);
				}
			});
		} else {
			findViewById(R.id.gps).setVisibility(View.GONE);
			TextView subPhone = (TextView)findViewById(R.id.subphone);
			subPhone.setText(mLocation.getSubPhone());
		}
	}

	@Override
	public void onClick(View v) {
		// The picker is screen 1 of the pager that AddressConfig sets up.
		if(v.getId() == R.id.select_address) {
			Activity a = (Activity)getContext();
			Pager pager = (Pager)a.findViewById(Res.pager.id);
			pager.scrollToScreen(1);
		} else if(v.getId() == R.id.confirm) {
			checkInfo();
		}
	}
	
	public void onResume() {
		// Writes into both the picker row and the GPS row, since both are in this layout even
		// while one is hidden.
		String addr = AddressInfoCache.getInstence().getLocation().getAddress();
		if(!TextUtils.isEmpty(addr)) {
			TextView tv = (TextView)findViewById(R.id.select_address).findViewById(R.id.text);
			tv.setText(addr);
			tv = (TextView)findViewById(R.id.gps).findViewById(R.id.text);
			tv.setText(addr);
		}
	}
	
	/**
	 * Each check copies its field into the Location only when it passes, so fields that passed
	 * before a failing check are already changed in memory but not saved. The name check's result
	 * never stops the save. For the main store, a valid phone, blank second phone, chosen address
	 * and filled room pass every check and save.
	 */
	private void checkInfo() {
		checkName();
		boolean result = checkPhone();
		if(!result) {
			TipsUtils.showToast(getContext(), R.string.toast_error_phone_number);
			return;
		}
		
		if(StoreCache.isMainStore()) {
			TextView subPhone = (TextView)findViewById(R.id.subphone);
			// The second phone is optional and is validated only when the field is non-empty.
			if(!TextUtils.isEmpty(subPhone.getText()) && !checkSubphone()) {
				TipsUtils.showToast(getContext(), R.string.toast_error_subphone_number);
				return;
			}
			result = checkAddress();
			if(!result) {
				TipsUtils.showToast(getContext(), R.string.toast_enter_address);
				return;
			}
			result = checkRoom();
			if(!result) {
				TipsUtils.showToast(getContext(), R.string.toast_enter_dorm_number);
				return;
			}
		} else {
			result = checkAddress();
			if(!result) {
				TipsUtils.showToast(getContext(), R.string.toast_enter_address);
				return;
			}
		}

		AddressInfoCache.getInstence().saveAddressInfoToLocal();
		Activity a = (Activity)getContext();
		a.finish();
	}
	
	private boolean checkName() {
		TextView tv = (TextView)findViewById(R.id.contacts);
		if(tv.getText() != null) {
			String text = tv.getText().toString();
			if(!TextUtils.isEmpty(text)) {
				mLocation.setName(text);
				return true;
			}
		}
		return false;
	}
	
	private boolean checkPhone() {
		TextView tv = (TextView)findViewById(R.id.phone);
		if(tv.getText() != null) {
			String text = tv.getText().toString();
			if(!TextUtils.isEmpty(text)) {
				// A non-empty number that CheckUtils.isPhone rejects also returns false and leaves
				// the stored phone unchanged.
				boolean isPhone = CheckUtils.isPhone(text);
				if(isPhone) {
					mLocation.setPhone(text);
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean checkSubphone() {
		TextView tv = (TextView)findViewById(R.id.subphone);
		if(tv.getText() != null) {
			String text = tv.getText().toString();
			if(!TextUtils.isEmpty(text)) {
				boolean isPhone = CheckUtils.isSubPhone(text);
				if(isPhone) {
					mLocation.setSubPhone(text);
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean checkAddress() {
		String address = mLocation.getAddress();
		// A null or empty address fails.
		return !TextUtils.isEmpty(address);
	}
	
	private boolean checkRoom() {
		TextView tv = (TextView)findViewById(R.id.room);
		if(tv.getText() != null) {
			String text = tv.getText().toString();
			if(!TextUtils.isEmpty(text)) {
				mLocation.setRoom(text);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onPageFocus(boolean focus) {
		// Refreshes only on gaining focus, such as after a cell click in the picker has set the
		// address and scrolled back here.
		if(focus) {
			String address = AddressInfoCache.getInstence().getLocation().getAddress();
			if(!TextUtils.isEmpty(address)) {
				TextView tv = (TextView)findViewById(R.id.select_address).findViewById(R.id.text);
				tv.setText(address);
			}
		}
	}

}
