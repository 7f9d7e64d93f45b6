/*
 * A spinner view that draws two opposite arcs over an offset shadow. It turns once every 1.2 s
 * while the arcs shrink and grow. start sets the drawing flag and the time base, and each draw
 * requests the next one. stop(long) sets a deadline that drawLoading checks before clearing the
 * flag.
 */
package com.k1.store.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Loading extends View {

	private int mColor = Color.WHITE;
	private Paint mPaint;
	private RectF mRect;

	private int mAngle;
	private boolean mDrawable;
	private long mStartTime;
	private long mStopTime;

	public Loading(Context context) {
		this(context, null);
	}

	public Loading(Context context, AttributeSet attr) {
		super(context, attr);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setAlpha(0xC8);
		mPaint.setColor(Color.WHITE);
		mRect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawLoading(canvas);
	}

	public void setColor(int color) {
		mColor = color;
	}
	
	public void start() {
		mDrawable = true;
		mStartTime = System.currentTimeMillis();
		mStopTime = 0;
		invalidate();
	}

	public void stop(boolean showLoadtime) {
		mDrawable = false;
	}

	/**
	 * Does not stop at once. drawLoading clears the flag on the first frame drawn after now plus
	 * time, so stop(0) ends on a frame at least a millisecond later.
	 */
	public void stop(long time) {
		mStopTime = System.currentTimeMillis() + time;
	}

	/**
	 * 绘制刷新View
	 */
	protected void drawLoading(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if(mDrawable){
			float sw = w * 0.08f;
			
			mPaint.setStrokeWidth(sw);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			
			// Insets the arcs by twice the stroke: a 300 px view gets a 24 px stroke and an arc
			// box from 48 to 252.
			float r = sw * 2;
			mRect.set(r, r, w - r, h - r);
			
			float t = ((System.currentTimeMillis() - mStartTime) / 1200.0f) % 1.0f;
			
			mAngle = (int)(t * 360);
			float size = 160;
			// The sweep falls from 160 degrees at t=0 to 0 at t=0.5 and rises back to 160, for
			// example 80 at t=0.75.
			float a = Math.abs(size -  2 * size * t);
			
			mPaint.setColor(0x22000000);
			// The shadow pass is drawn shifted right and down, then the rect is moved back for the
			// coloured pass.
			mRect.offset(sw/4, sw/2);
			canvas.drawArc(mRect, mAngle, a, false, mPaint);
			canvas.drawArc(mRect, mAngle + 180, a, false, mPaint);
			
			mRect.offset(-sw/4, -sw/2);
			mPaint.setColor(mColor);
			canvas.drawArc(mRect, mAngle, a, false, mPaint);
			canvas.drawArc(mRect, mAngle + 180, a, false, mPaint);
			
			invalidate();
		}
		if (mStopTime > 0 && mStopTime < System.currentTimeMillis()) {
			stop(false);
			mStopTime = 0;
		}
	}
}
