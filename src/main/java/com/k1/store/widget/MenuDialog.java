/*
 * Shows a dialog holding either a vertical menu of tappable text rows or a spinning loading view,
 * swapped inside one FrameLayout root. addMenu appends rows to the inner ContentView at any time.
 * showLoading replaces the menu with the loader, and hideLoading puts the menu back. Both show and
 * onCreate run hideLoading first, so the dialog opens on the menu unless showLoading is called
 * afterwards.
 */
package com.k1.store.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.utils.Res;

import k1.frame.utils.Density;

public class MenuDialog extends Dialog {

	private ContentView mContentView;
	private FrameLayout mRootView;

	public MenuDialog(Context context) {
		this(context, R.style.dialog);
	}

	public MenuDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context context) {
		mRootView = new FrameLayout(context);
		mContentView = new ContentView(context);
	}

	public void addMenu(String text, View.OnClickListener click) {
		addMenu(0, text, click);
	}

	/**
	 * A separator goes in only when the list already has children, so lines fall between rows and
	 * never above the first. For example, the first call adds only a row, and the second adds a
	 * line and then a row.
	 */
	public void addMenu(int icon, String text, View.OnClickListener click) {
		int count = mContentView.getChildCount();
		if (count > 0) {
			mContentView.addLine();
		}
		mContentView.addContent(icon, text, click);
	}

	@Override
	public void show() {
		// Resets the root to the menu each time the dialog appears, so a loader left from an
		// earlier showLoading does not stay visible.
		hideLoading();
		super.show();
	}

	private Loading mLoading;

	public void showLoading() {
		// The order matters here: show() runs hideLoading, which puts the menu into the root, so
		// removeAllViews has to come after show to clear the menu before the loader is added.
		cancel();
		show();
		mRootView.removeAllViews();
		if (mLoading == null) {
			mLoading = new Loading(getContext());
			mLoading.setColor(Res.color.k1);
		}
		// The loader is a square one third of the screen width; a 1080px-wide screen gives 360 by
		// 360px.
		int width = Density.getInstence(getContext()).getScreenWidth() / 3;
		mRootView.addView(mLoading, width, width);
		mLoading.start();
	}

	public void hideLoading() {
		if (mLoading != null) {
			mLoading.stop(0);
		}
		// Clearing the root first detaches the content view, so adding it again does not fail
		// because the view already has a parent.
		mRootView.removeAllViews();
		mRootView.addView(mContentView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideLoading();
		setContentView(mRootView);
	}

	class ContentView extends LinearLayout {

		private Density mDensity;
		private int mWidth;

		public ContentView(Context context) {
			super(context);
			mDensity = Density.getInstence(context);
			// Every row is fixed at 300dp wide, converted to pixels once here.
			mWidth = mDensity.dip2px(300);
			setBackgroundResource(R.drawable.dialog_background);
			setOrientation(LinearLayout.VERTICAL);
		}

		private void addLine() {
			View line = new View(getContext());
			line.setBackgroundColor(getResources().getColor(R.color.color_line));
			int height = mDensity.dip2px(1);
			addView(line, LayoutParams.MATCH_PARENT, height);
		}

		private void addContent(int icon, String text, View.OnClickListener click) {
			TextView tv = new TextView(getContext());
			tv.setTextColor(0xAA000000);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			int padding = mDensity.dip2px(25);
			int padding2 = mDensity.dip2px(15);
			tv.setPadding(padding, padding2, padding, padding2);
			tv.setOnClickListener(click);
			tv.setText(text);
			tv.setBackgroundResource(R.drawable.general_selector);
			// An icon id of 0, which the text-only addMenu passes, leaves the row without a left
			// drawable.
			if (icon > 0) {
				tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				tv.setCompoundDrawablePadding(padding2);
			}
			addView(tv, mWidth, LayoutParams.WRAP_CONTENT);
		}

	}

}
