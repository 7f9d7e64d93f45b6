/*
 * Splash screen that shows the version label and an optional image stored in the "launcher" local
 * store, then opens HomeActivity after a delay and closes itself. initLauncherPage decides whether
 * the image applies, and that result also picks the delay. onDestroy releases the image from
 * ImageUtils afterwards.
 */
package com.k1.store.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.page.home.HomeActivity;
import com.k1.store.utils.ImageUtils;
import com.k1.store.utils.LocalUtils;
import com.k1.store.utils.Utils;

public class LauncherActivity extends Activity {
	
	private String mImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_launcher);
		
		TextView bate = (TextView) findViewById(R.id.bate);
		bate.setVisibility(View.VISIBLE);
		bate.setText("Beta version " + Utils.getVersion());
		
		final boolean hasLauncherPage = initLauncherPage();
		
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				gotoHomePage();
				
				finish();
				overridePendingTransition(0, 0);
			}
		};
		
		// The delay is 2000 ms when the stored image was shown and 1000 ms otherwise; the zero
		// transition after finish means no exit animation plays once HomeActivity has been
		// started.
		handler.postDelayed(r, hasLauncherPage ? 2000 : 1000);
		
	}
	
	private void gotoHomePage() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Returns true only when an image key exists, an end time exists, now lies between start and
	 * end, and the bitmap loads. A missing start time counts as 0, so then only the end time
	 * bounds the window; for example start "1000" and end "2000" become 1000000 and 2000000 ms.
	 */
	private boolean initLauncherPage() {
		long now = System.currentTimeMillis();
		LocalUtils.Local local = LocalUtils.getInstence("launcher");
		
		String image = local.getString("image");
		boolean existImage = !TextUtils.isEmpty(image);
		if(!existImage) {
			return false;
		}
		
		// stored times are in seconds, convert to milliseconds
		long startTime = 0;
		String start = local.getString("start_time");
		if(!TextUtils.isEmpty(start)) {
			startTime = Long.valueOf(start + "000");
		}
		String end = local.getString("end_time");
		long endTime = 0;
		if(TextUtils.isEmpty(end)) {
			return false;
		} else {
			endTime = Long.valueOf(end + "000");
		}
		
		if(startTime > now || endTime < now) {
			return false;
		}
		
		String background = local.getString("background");
		// Only values beginning with "#" are passed to string2Color; any other value keeps the
		// layout's own background.
		if(!TextUtils.isEmpty(background) && background.startsWith("#")) {
			int color = Utils.string2Color(background);
			findViewById(R.id.launcher).setBackgroundColor(color);
		}
		
		Bitmap bitmap = ImageUtils.getInstence(getApplicationContext()).getLocalImage(image, ImageUtils.IMAGE_TYPE_FILL);
		
		boolean loadImage = false;
		if(bitmap != null) {
			// mImage is set only when a bitmap loaded, so onDestroy removes an entry only after a
			// successful load.
			mImage = image;
			ImageView imageView = (ImageView)findViewById(R.id.launcher_image);
			imageView.setImageBitmap(bitmap);
			loadImage = true;
		}
		
		return loadImage;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consuming the back key's release keeps the user on the splash until the posted runnable
		// moves on.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mImage != null) {
			ImageUtils.getInstence(getApplicationContext()).remove(mImage);
		}
	}
}
