/*
 * A dialog whose root FrameLayout shows either the content view from the getContentView hook or a
 * Loading spinner, never both. show and hideLoading put the content back, and showLoading swaps in
 * the spinner. The back key is swallowed, so it cannot dismiss the dialog.
 */
package com.k1.store.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.k1.store.R;
import com.k1.store.utils.Res;

import k1.frame.utils.Density;
import k1.frame.utils.Utils;

public class CustomLoading extends Dialog {

	private FrameLayout mRootView;
	private View mContentView;
	//加载动画
	private Loading mLoading;

	public CustomLoading(Context context) {
		this(context, R.style.dialog);
	}
	
	public CustomLoading(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context context) {
		setCanceledOnTouchOutside(false);
		mRootView = new FrameLayout(context);
		// Called during construction, before any subclass constructor body runs, so an override
		// must not depend on its own constructor having finished.
		mContentView = getContentView();
	}
	
	public View getContentView() {
		return null;
	}
	
	@Override
	public void show() {
		hideLoading();
		super.show();
	}
	
	public void showLoading() {
		// show must come first because it calls hideLoading, which would remove the spinner added
		// below.
		show();
		mRootView.removeAllViews();
		if (mLoading == null) {
			mLoading = new Loading(getContext());
			mLoading.setColor(Res.color.k1);
		}
		
		// The spinner is a square a third of the screen wide, for example 360 px on a 1080 px
		// screen.
		int width = Density.getInstence(getContext()).getScreenWidth() / 3;
		mRootView.addView(mLoading, width, width);
		mLoading.start();
	}
	
	public void hideLoading() {
		if (mLoading != null) {
			mLoading.stop(0);
		}
		mRootView.removeAllViews();
		if (mContentView != null) {
			mRootView.addView(mContentView);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.translucentStatusBar(getWindow());
		setContentView(mRootView);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
