/*
 * A two-button confirmation dialog built in code. ContentView stacks a hidden title with a
 * divider, a message, a hidden second message and a row of cancel and confirm buttons; each is
 * later found by a string tag. The parent CustomLoading constructor calls getContentView, so the
 * content view exists before this class's constructor body runs and the setters work right after
 * construction. Setters that return this allow chaining. Each button runs its listener, if one is
 * set, and then cancels the dialog.
 */
package com.k1.store.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k1.store.R;

import k1.frame.utils.Density;

public class CustomDialog extends CustomLoading {
	
	private Resources mRes;
	/**
	 * Assigned from getContentView while the parent constructor runs. The field has no
	 * initializer, so that value survives this class's own field initialization.
	 */
	private ContentView mContentView;
	private View.OnClickListener mButton1Listener;
	private View.OnClickListener mButton2Listener;
	
	public CustomDialog(Context context) {
		super(context);
		init(context);
	}
	
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context context) {
		// Used by the resource-ID overloads of setTitle and setButtonText.
		mRes = context.getResources();
	}
	
	@Override
	public View getContentView() {
		// Builds a new ContentView on every call. CustomLoading calls this once during
		// construction and shows the result through hideLoading.
		mContentView = new ContentView(getContext());
		return mContentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Title and divider start out GONE, so setting a title reveals both.
		TextView tv = (TextView) mContentView.findViewWithTag("title");
		tv.setVisibility(View.VISIBLE);
		tv.setText(title);
		mContentView.findViewWithTag("line").setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setTitle(int string) {
		String title = mRes.getString(string);
		setTitle(title);
	}
	
	public void setMessage(CharSequence message) {
		TextView tv = (TextView) mContentView.findViewWithTag("message");
		tv.setText(message);
	}

	public void setMessage(CharSequence message, int textColor, int textSize) {
		TextView tv = (TextView) mContentView.findViewWithTag("message");
		// A colour of 0, or a size of 0 or less, keeps the defaults from addContent (18 sp text).
		if (textColor != 0) {
			tv.setTextColor(textColor);
		}
		if (textSize > 0) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		tv.setText(message);
	}
	
	public void setMessageLevel2(String message) {
		TextView tv = (TextView) mContentView.findViewWithTag("level2");
		// ContentView always adds a level2 view, so the lookup normally finds it. A view created
		// here is appended at the end, below the buttons.
		if (tv == null) {
			tv = mContentView.addLevel2();
		}
		tv.setVisibility(View.VISIBLE);
		tv.setText(message);
	}
	
	public CustomDialog setButtonText(int cancel, int sure) {
		TextView cancelText = (TextView) mContentView.findViewWithTag("cancel");
		cancelText.setText(mRes.getString(cancel));
		TextView sureText = (TextView) mContentView.findViewWithTag("sure");
		sureText.setText(mRes.getString(sure));
		return this;
	}
	
	public CustomDialog setButtonText(String cancel, String sure) {
		TextView cancelText = (TextView) mContentView.findViewWithTag("cancel");
		cancelText.setText(cancel);
		TextView sureText = (TextView) mContentView.findViewWithTag("sure");
		sureText.setText(sure);
		return this;
	}
	
	/**
	 * Swaps the button styles: cancel gets the highlighted background with white text, and confirm
	 * gets the plain one.
	 */
	public CustomDialog reverseLight() {
		TextView cancelText = (TextView) mContentView.findViewWithTag("cancel");
		TextView sureText = (TextView) mContentView.findViewWithTag("sure");
		
		sureText.setBackgroundResource(R.drawable.dialog_selector_normal);
		sureText.setTextColor(0xBB000000);
		
		cancelText.setBackgroundResource(R.drawable.dialog_selector_light);
		cancelText.setTextColor(Color.WHITE);
		return this;
	}
	
	/**
	 * Only the confirm listener can be set here. The dialog still cancels after the listener runs.
	 */
	public CustomDialog setButton2OnClick(View.OnClickListener click) {
		mButton2Listener = click;
		return this;
	}
	
	
	class ContentView extends LinearLayout {

		private Density mDensity;
		private int mWidth;

		public ContentView(Context context) {
			super(context);
			mDensity = Density.getInstence(context);
			// 85% of the screen width, so a 1080 px screen gives 918 px for each row.
			mWidth = (int) (mDensity.getScreenWidth() * 0.85f);
			
			setBackgroundResource(R.drawable.dialog_background);
			setOrientation(LinearLayout.VERTICAL);
			/* 添加标题 */
			addTitle();
			/* 添加内容 */
			addContent();
			/* 添加第二层内容 */
			addLevel2();
			/* 添加按钮 */
			addButtons();
		}

		/* 添加标题 */
		private void addTitle() {
			TextView tv = new TextView(getContext());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tv.setTextColor(0xBB000000);
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTag("title");
			tv.setSingleLine();
			tv.setText("title");
			// Padding is 24 dip on the sides and 12 dip above and below, inside a 50 dip tall row.
			int padding = mDensity.dip2px(24);
			tv.setPadding(padding, padding / 2, padding, padding / 2);
			addView(tv, mWidth, mDensity.dip2px(50));
			tv.setVisibility(View.GONE);

			View line = new View(getContext());
			line.setTag("line");
			line.setBackgroundColor(0x99000000);
			line.setVisibility(View.GONE);
			// The divider is half a dip tall, and at least 1 px.
			addView(line, mWidth, Math.max(1, mDensity.dip2px(1) / 2));
		}

		/* 添加中间部分 */
		private void addContent() {
			TextView tv = new TextView(getContext());
			// Keeps the message area at least 100 dip tall, even for a short message.
			tv.setMinHeight(mDensity.dip2px(100));
			tv.setTextColor(0xAA000000);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setBackgroundColor(Color.TRANSPARENT);
		 	tv.setTag("message");
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			int padding = mDensity.dip2px(25);
			tv.setPadding(padding, padding, padding, padding);
			addView(tv, mWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		
		/* 添加第二层内容 */
		private TextView addLevel2() {
			TextView tv = new TextView(getContext());
			tv.setTextColor(0xAA000000);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setBackgroundColor(Color.TRANSPARENT);
		 	tv.setTag("level2");
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			int padding = mDensity.dip2px(25);
			// No top padding, so the second message sits directly under the first one's bottom
			// padding.
			tv.setPadding(padding, 0, padding, padding);
			addView(tv, mWidth, LayoutParams.WRAP_CONTENT);
			tv.setVisibility(GONE);
			return tv;
		}

		/* 添加按钮 */
		private void addButtons() {
			LinearLayout linear = new LinearLayout(getContext());
			linear.setOrientation(LinearLayout.HORIZONTAL);
			// A 60 dip tall row that the two buttons share.
			addView(linear, mWidth, mDensity.dip2px(60));

			TextView tv = new TextView(getContext());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setBackgroundResource(R.drawable.dialog_selector_normal);
			tv.setTag("cancel");
			tv.setText("取消");
			
			tv.setTextColor(0x88000000);
			tv.setGravity(Gravity.CENTER);
			
			// MATCH_PARENT width with weight 1 on both buttons splits the row into equal halves,
			// each with an 8 dip margin on all sides.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			int margin = mDensity.dip2px(8);
			params.leftMargin = margin;
			params.topMargin = margin;
			params.rightMargin = margin;
			params.bottomMargin = margin;
			linear.addView(tv, params);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs first; the dialog is cancelled afterwards whether or not a
					// listener is set.
					if (mButton1Listener != null) {
						mButton1Listener.onClick(v);
					}
					cancel();
				}
			});

			TextView tv1 = new TextView(getContext());
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv1.setBackgroundResource(R.drawable.dialog_selector_light);
			tv1.setTag("sure");
			tv1.setGravity(Gravity.CENTER);
			tv1.setTextColor(Color.WHITE);
			tv1.setText("确定");
			
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			params1.leftMargin = margin;
			params1.topMargin = margin;
			params1.rightMargin = margin;
			params1.bottomMargin = margin;
			linear.addView(tv1, params1);
			tv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mButton2Listener != null) {
						mButton2Listener.onClick(v);
					}
					cancel();
				}
			});
		}
	}
}
