/*
 * Builds a title bar with a location label on the left, a centred search field, and a cancel label
 * whose left edge starts at the bar's right edge. A custom onLayout places all three from the
 * offsets mLocationLeft and mCancelLeft. A tap on the overlay above the field slides the location
 * out to the left and the cancel label in from the right over 300 ms, as AnimationHandler rewrites
 * those offsets and requests layout on each message; cancel plays the reverse and clears the text.
 * Text changes toggle the close button and reach the listener, and dispatchDraw paints a
 * placeholder when the field is empty.
 */
package com.k1.store.page.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k1.store.R;

import k1.frame.utils.Density;

public class TopBar extends LinearLayout implements android.view.View.OnClickListener, TextWatcher {

	private BarActionListener mListener;

	private EditText mSearchView;
	private TextView mCancel, mLocation;
	private int mCancelLeft, mLocationLeft;
	private View mClose;
	private View mSearchOverlay;
	private Paint mPaint;

	private AnimationHandler mAnimationHandler;

	public TopBar(Context context) {
		super(context);
		
		Density density = Density.getInstence(context);
		
		mAnimationHandler = new AnimationHandler();

		int padding = density.dip2px(8);

		mLocation = new TextView(context);
		mLocation.setOnClickListener(this);
		// The cap of half the screen width, with end ellipsis, keeps a long location from taking
		// the field's space.
		mLocation.setMaxWidth(density.getScreenWidth()/2);
		mLocation.setSingleLine();
		mLocation.setEllipsize(TruncateAt.END);
		mLocation.setBackgroundResource(R.drawable.general_selector);
		mLocation.setPadding(padding, 0, padding, 0);
		mLocation.setTextColor(Color.WHITE);
		mLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mLocation.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mLocation.setText("快一便利店");
		mLocation.setCompoundDrawablePadding(padding / 2);
		mLocation.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
		addView(mLocation, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		int paddingTop = Density.getInstence(context).dip2px(7);

		mSearchView = new EditText(context);
		mSearchView.setTextColor(Color.WHITE);
		mSearchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// The field shows no cursor; the search state is entered through mSearchOverlay, which
		// sits above it.
		mSearchView.setCursorVisible(false);
		mSearchView.setPadding(padding, paddingTop, padding, paddingTop);
		mSearchView.setBackgroundResource(R.drawable.search_frame_background);
		mSearchView.setGravity(Gravity.CENTER);
		mSearchView.addTextChangedListener(this);
		addView(mSearchView);

		mCancel = new TextView(context);
		mCancel.setBackgroundResource(R.drawable.general_selector);
		mCancel.setPadding(padding, 0, padding * 2, 0);
		mCancel.setTextColor(Color.WHITE);
		mCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mCancel.setGravity(Gravity.CENTER_VERTICAL);
		mCancel.setText("取消");
		mCancel.setOnClickListener(this);
		addView(mCancel, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		mSearchOverlay = new View(context);
		mSearchOverlay.setOnClickListener(this);
		addView(mSearchOverlay);

		mClose = new View(context);
		mClose.setPadding(padding, padding, padding, padding);
		mClose.setBackgroundResource(R.drawable.close);
		mClose.setOnClickListener(this);
		mClose.setVisibility(View.GONE);
		addView(mClose);

		// The copy of the field's paint gives the placeholder the field's text size; the
		// placeholder is then drawn in translucent white.
		mPaint = new Paint(mSearchView.getPaint());
		mPaint.setColor(0x99FFFFFF);
	}

	public void setLocation(String text) {
		mLocation.setText(text);
	}

	public void setSearchText(String text) {
		mSearchView.setText(text);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// This runs for every setText as well as for typing, so the listener also sees the clears
		// done by cancel and the close button.
		if (TextUtils.isEmpty(s)) {
			mClose.setVisibility(View.GONE);
		} else {
			mClose.setVisibility(View.VISIBLE);
		}

		if (mListener != null) {
			mListener.BarActionSearchTextChanged(s);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		if (v == mLocation) {
			if (mListener != null) {
				mListener.BarActionLocation();
			}
		} else if (v == mSearchOverlay) {
			mAnimationHandler.playShowAnimation();
			if (mListener != null) {
				mListener.BarActionSearch();
			}
			mSearchOverlay.setVisibility(View.GONE);
		} else if (v == mCancel) {
			mAnimationHandler.playCancelAnimation();
			// Clearing fires onTextChanged, which hides the close button and sends the empty text
			// before BarActionCancel.
			mSearchView.setText("");
			if (mListener != null) {
				mListener.BarActionCancel();
			}
			mSearchOverlay.setVisibility(View.VISIBLE);
		} else if (v == mClose) {
			setSearchText("");
		}
	}

	public void cancel() {
		onClick(mCancel);
	}

	public void reset() {
		mSearchOverlay.setVisibility(View.VISIBLE);
		mClose.setVisibility(View.GONE);
		// The watcher is detached around the clear, so reset, unlike cancel, does not report the
		// empty text.
		mSearchView.removeTextChangedListener(this);
		mSearchView.setText("");
		mSearchView.addTextChangedListener(this);
		// With zeroed offsets the location goes back to the left edge, and since onLayout treats a
		// zero mCancelLeft as unset, the cancel label goes back to the right edge; nothing
		// animates.
		mLocationLeft = 0;
		mCancelLeft = 0;

		requestFocus();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (TextUtils.isEmpty(mSearchView.getText())) {
			String text = "搜索";
			float width = mPaint.measureText(text);
			FontMetrics fm = mPaint.getFontMetrics();
			float height = fm.descent - fm.ascent;
			float left = mLocationLeft + mLocation.getMeasuredWidth();
			// The placeholder is centred between the location's right edge and the cancel label's
			// left edge: 200 and 700 with 60 px of text give x = 420. Subtracting the negative
			// ascent centres the text box vertically.
			left = left + (mCancelLeft - left - width) / 2;
			float y = getHeight() / 2 - height / 2 - fm.ascent;
			canvas.drawText(text, left, y, mPaint);
		}
	}

	public interface BarActionListener {
		void BarActionSearch();

		void BarActionLocation();

		void BarActionSearchTextChanged(CharSequence s);

		void BarActionCancel();
	}

	public void setBarActionListner(BarActionListener l) {
		mListener = l;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// The incoming l, t, r, b are overwritten, and r and b then serve as the bar's width and
		// height. A zero mCancelLeft means unset, so the cancel label starts with its left edge at
		// r.
		l = mLocationLeft;
		mLocation.layout(l, 0, l + mLocation.getMeasuredWidth(), b);

		if (mCancelLeft == 0) {
			mCancelLeft = r;
		}

		l = mCancelLeft;
		mCancel.layout(l, 0, l + mCancel.getMeasuredWidth(), b);

		// The search field fills the gap between the two side views, inset by its own padding. The
		// overlay mSearchOverlay covers the same area so it catches the tap.
		l = mLocation.getRight() + mSearchView.getPaddingLeft();
		r = mCancel.getLeft() - mSearchView.getPaddingRight();
		t = mSearchView.getPaddingTop();
		int bottom = b - mSearchView.getPaddingBottom();
		mSearchView.layout(l, t, r, bottom);
		mSearchOverlay.layout(l, t, r, bottom);

		// The close button is a square half the bar's height, centred vertically and inset a
		// quarter of its size from the field's right edge: b = 96 gives 48 px, spanning r − 60 to
		// r − 12.
		int width = b / 2, height = b / 2;
		t = b / 2 - height / 2;
		b = b / 2 + height / 2;
		l = r - width - width / 4;
		r = l + width;
		mClose.layout(l, t, r, b);
	}

	/**
	 * The handler runs on the looper of the thread that constructs TopBar. Both play methods start
	 * from the views' current left edges, so a reversal mid-slide continues from where the views
	 * are.
	 */
	private class AnimationHandler extends Handler {

		private Params locationParams = new Params();
		private Params cancelParams = new Params();

		private long now;

		private Interpolator mInterpolator = new DecelerateInterpolator();

		private void playShowAnimation() {
			now = System.currentTimeMillis();

			locationParams.current = mLocation.getLeft();
			locationParams.start = locationParams.current;
			// At the end of this slide the location is fully past the left edge and the cancel
			// label sits flush with the right edge.
			locationParams.end = -mLocation.getMeasuredWidth();

			cancelParams.current = mCancel.getLeft();
			cancelParams.start = cancelParams.current;
			cancelParams.end = getWidth() - mCancel.getMeasuredWidth();

			sendEmptyMessage(0);
		}

		private void playCancelAnimation() {
			now = System.currentTimeMillis();

			locationParams.current = mLocation.getLeft();
			locationParams.start = locationParams.current;
			locationParams.end = 0;

			cancelParams.current = mCancel.getLeft();
			cancelParams.start = cancelParams.current;
			cancelParams.end = getWidth();

			sendEmptyMessage(0);
		}

		@Override
		public void handleMessage(Message msg) {
			// Progress is the elapsed time over 300 ms, and each message queues the next with no
			// delay until it reaches 1; the final step also lays out the field again.
			// DecelerateInterpolator maps 0.5 to 0.75, so after 150 ms a slide from 0 to −200 is
			// at −150.
			float t = (System.currentTimeMillis() - now) / 300f;
			if (t < 1) {
				t = mInterpolator.getInterpolation(t);
				sendEmptyMessage(0);
			} else {
				t = 1f;
				mSearchView.requestLayout();
			}

			locationParams.current = (int) (locationParams.start + (locationParams.end - locationParams.start) * t);
			cancelParams.current = (int) (cancelParams.start + (cancelParams.end - cancelParams.start) * t);

			mLocationLeft = locationParams.current;
			mCancelLeft = cancelParams.current;
			requestLayout();
		}
	}

	private class Params {
		int start, end, current;
	}

}
