/*
 * Draws a loading spinner: a ring with a dot orbiting it about once a second, redrawn continuously
 * by invalidating from onDraw while it runs. start enables drawing and stop(boolean) disables it;
 * stop(long) only schedules that, and the deadline is checked during drawing.
 */
package k1.frame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * @ClassName: Loading
 * @Description: 可定制快速显示的提示框 也可自定义行为
 *	
 */
public class Loading extends View {
	private Paint mPaint = new Paint();
	private long mStartTime;
	private float mRadius;
	private boolean mDrawable;
	private long mStopTime;

	public Loading(Context context) {
		this(context, null);
	}

	public Loading(Context context, AttributeSet attr) {
		super(context, attr);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(200);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawLoading(canvas);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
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

	public void stop(long time) {
		mStopTime = System.currentTimeMillis() + time;
	}

	protected void drawLoading(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (mDrawable) {
			mPaint.setStrokeWidth(width * 0.02f);
			// Sizes scale with width: at width 100 the dot radius is 8, the ring radius 42 and the
			// stroke 2, so the dot stays inside the view; wide views fit the ring to the height
			// instead.
			mRadius = width * 0.08f;

			float r = width / 2 - mRadius;
			if (width > height) {
				r = height / 2 - mRadius * 3;
			}

			mPaint.setStyle(Style.STROKE);
			canvas.drawCircle(width / 2, height / 2, r, mPaint);

			float t = (System.currentTimeMillis() - mStartTime) / 1000f;

			// Sine and cosine are periodic, so subtracting one second only once still keeps the
			// dot moving.
			if (t > 1) {
				t -= 1;
			}

			float sv = 359 * t;
			float x = r * (float) Math.sin(Math.toRadians(sv));
			float y = r * (float) Math.cos(Math.toRadians(sv));

			mPaint.setStyle(Style.FILL);
			canvas.drawCircle(width / 2 + x, height / 2 + y, mRadius, mPaint);

			invalidate();

		}

		if (mStopTime > 0 && mStopTime < System.currentTimeMillis()) {
			stop(false);
			mStopTime = 0;
		}
	}
}
