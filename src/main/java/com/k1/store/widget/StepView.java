/*
 * Draws a horizontal step tracker: a grey rounded track, one numbered circle per step with a label
 * under it, and the track filled in the main color up to the current step. The labels come from a
 * string array, and the setters, nextStep and step change mCurrentStep and invalidate so that
 * onDraw repaints. A six-label default is installed during construction.
 */
package com.k1.store.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.k1.store.R;
import com.k1.store.utils.Res;
import com.k1.store.utils.Utils;

public class StepView extends View {

	private int COLOR_MAIN = Res.color.k1;
	private int COLOR_GREY = getResources().getColor(R.color.color_grey);

	private String[] mStep;
	private int mCurrentStep = 0;
	private int mColor = COLOR_MAIN;

	public StepView(Context context, AttributeSet attri) {
		super(context, attri);
		init();
	}

	public StepView(Context context) {
		this(context, null);
	}

	public void setStepContext(String[] step) {
		setStepContext(step, 0);
	}

	public void setStepContext(String[] step, int current) {
		mStep = step;
		mCurrentStep = current;
		invalidate();
	}

	public void setCurrentStep(int step) {
		mCurrentStep = step;
		invalidate();
	}

	public int nextStep() {
		// The comparison uses the value after the increment. When it fails, the index is reset to
		// the last step.
		if (++mCurrentStep < mStep.length) {
			invalidate();
		} else {
			mCurrentStep = mStep.length - 1;
		}
		return mCurrentStep;
	}

	/**
	 * Resets the fill color and clamps any index at or past the last step to the last one; with
	 * six steps, step(9) gives 5.
	 */
	public int step(int step) {
		mColor = COLOR_MAIN;
		mCurrentStep = step;
		if (step >= mStep.length - 1) {
			mCurrentStep = mStep.length - 1;
		}
		invalidate();
		return mCurrentStep;
	}

	public void stepCancel() {
		mCurrentStep = 1;
		invalidate();
	}

	/**
	 * Installs labels at construction, so onDraw has an array to read before any setter is called.
	 */
	public void init() {
		String[] step = { "下单完成", "正在派送", "完成", "完成", "完成", "完成" };
		setStepContext(step);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(Utils.getDrawFilter());

		int width = getWidth();
		// Only the top half of the view holds the track; the step labels are drawn below it.
		int height = getHeight() / 2;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFFD5D5D5);

		// Sizes scale with the width; a 600px view gives a corner of 12, padding of 12 and a
		// circle radius of 18.
		float round = width * 0.02f;
		float padding = width * 0.02f;
		float radius = width * 0.03f;

		RectF rf = new RectF(padding, height / 2 - round / 2, width - padding,
				height / 2 + round / 2);
		canvas.drawRoundRect(rf, round, round, paint);

		int size = mStep.length;
		// The track is split evenly; 600px less padding leaves 576, which gives 96 for each of six
		// steps.
		float w = rf.width() / size;

		for (int i = 0; i < size; i++) {
			float x = rf.left + i * w;
			if (i <= mCurrentStep) {
				RectF stepRectF = new RectF(x, rf.top, x + w, rf.bottom);
				// Filled segments after the first reach back a third of their width (32px at 96)
				// and overlap the previous one, so the fill reads as one bar.
				if (i > 0)
					stepRectF.left -= stepRectF.width() / 3;
				paint.setColor(mColor);
				canvas.drawRoundRect(stepRectF, round, round, paint);
			} else {
				paint.setColor(COLOR_GREY);
			}
			// The circle takes the color left in the paint: the fill color for reached steps and
			// grey for the rest.
			canvas.drawCircle(x + w / 2, rf.centerY(), radius, paint);

			paint.setColor(Color.WHITE);
			paint.setTextSize(height * 0.5f);
			String text = String.valueOf(i + 1);
			canvas.drawText(text, x + w / 2 - paint.measureText(text) / 2,
					rf.centerY() + rf.height() * 0.6f, paint);

			if (i <= mCurrentStep) {
				paint.setColor(COLOR_MAIN);
			} else {
				paint.setColor(COLOR_GREY);
			}
			paint.setTextSize(height * 0.4f);
			text = mStep[i];
			canvas.drawText(text, x + w / 2 - paint.measureText(text) / 2,
					rf.bottom + paint.getTextSize() * 2, paint);
		}
	}

}
