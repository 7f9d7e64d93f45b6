/*
 * Draws a bar that fills from the left edge in proportion to a percentage. It is white until
 * setColor changes it, and each setter repaints the view.
 */
package com.k1.store.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class Progress extends View {

	private int mPercent;
	
	private Paint mPaint = new Paint();
	
	public Progress(Context context) {
		super(context);
		mPaint.setColor(Color.WHITE);
	}
	
	public void setColor(int color){
		mPaint.setColor(color);
		invalidate();
	}

	public void setProgress(int percent) {
		mPercent = percent;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The width is multiplied before dividing so that integer division keeps precision; 200px
		// at 45 percent gives 90px.
		int w = (getWidth() * mPercent)/100;
		int h = getHeight();
		canvas.drawRect(0, 0, w, h, mPaint);
		super.dispatchDraw(canvas);
	}
	
}
