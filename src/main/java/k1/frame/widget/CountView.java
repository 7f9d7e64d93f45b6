/*
 * Draws a rounded pill with a minus sign at the left end, a plus sign at the right end and a
 * number between them, and reports taps on the two end squares to an ActionListener. Show and hide
 * slide the pill's left edge between full width and the rightmost square over 300 ms while fading
 * the number, and an animated count change scrolls the digits over 300 ms. Setters only change
 * fields and invalidate; the interpolation steps run inside dispatchDraw, which keeps invalidating
 * until each animation ends. Animated show or hide needs onLayout to have run, since it copies
 * rectangles created there.
 */
package k1.frame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

public class CountView extends FrameLayout {
	private RectF mStartRect = new RectF();
	private RectF mEndRect = new RectF();
	private RectF mShowRect;// 显示的位置
	private RectF mHideRect;// 隐藏的位置
	private RectF mCurrentRect;// 当前的位置

	private long mAnimationStartTime;

	static final public int STATUS_NONE = 0; // 无任何动画表示
	static final public int STATUS_SHOW = 1; // 显示表示
	static final public int STATUS_HIDE = 2; // 隐藏表示
	static final public int STATUS_SHOW_ANIMATION = 3; // 在播放显示动画
	static final public int STATUS_HIDE_ANIMATION = 4; // 在播放隐藏动画
	static final public int STATUS_COUNT_ANIMATION = 5; // 在播放数字动画

	private int mStatus = STATUS_NONE;

	private int mCurrentAlpha = 0;
	private int mStartAlpha;
	private int mEndAlpha;

	static final public int ACTION_DEC = 0; // 表示减少
	static final public int ACTION_ADD = 1; // 表示加

	private ActionListener mListener;

	private Paint mActionPaint;
	private Paint mCountPaint;

	public CountView(Context context) {
		super(context);

		// mDec is already non-null here because its field initializer runs after super(context)
		// and before this constructor body.
		addView(mDec);
		mAdd = new ActionView(getContext(), ACTION_ADD);
		addView(mAdd);

		mActionPaint = new Paint();
		mActionPaint.setAntiAlias(true);
		mCountPaint = new Paint(mActionPaint);
		mCountPaint.setColor(Color.BLACK);
		// This only sets the status to show; the rectangle is snapped to the shown position at the
		// first draw after onLayout creates it.
		show(false);
	}

	public void setActionListener(ActionListener l) {
		mListener = l;
	}

	public void setCountColor(int color) {

	}

	public void setActionColor(int color) {
		mActionPaint.setColor(color);
	}

	private ActionView mDec = new ActionView(getContext(), ACTION_DEC);
	private ActionView mAdd;

	private int mCount;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;

		// The rectangles are built once from the first layout size. For a 200x40 view, shown spans
		// 0..200 and hidden is the square 160..200.
		if (mShowRect == null) {
			mShowRect = new RectF(0, 0, w, h);
			mHideRect = new RectF(w - h, 0, w, h);
			mCurrentRect = new RectF(mHideRect);
		}
		// The tap squares stay fixed at both ends; the minus square is made unclickable while
		// hidden because the drawn minus sign then sits in the right square with the plus.
		mDec.layout(0, 0, h, h);
		mAdd.layout(w - h, 0, w, h);
	}

	
	private int mCountStatus = STATUS_NONE;
	
	public int getCount() {
		return mCount;
	}
	
	
	private int mStartY;
	private int mCurrentY;
	private int mEndCount;
	private long mCountAnimationStartTime;
	/**
	 * With animation, the scroll starts from the current digit offset; without it, mCurrentY is
	 * left unchanged.
	 */
	public void setCount(int count, boolean abim) {
		if (abim) {
			mStartY = mCurrentY;
			mCountAnimationStartTime =  System.currentTimeMillis();
			mCountStatus = STATUS_COUNT_ANIMATION;
		}else {
			mCountStatus = STATUS_NONE;
		}
		mCount = count;
		mEndCount = count;
		invalidate();
	}
	
	private void playCountAnimation() {
		float time = (System.currentTimeMillis() - mCountAnimationStartTime) / 300f;
		if (time >= 1) {
			time = 1;
			mCountStatus = STATUS_NONE;
		}
		
		// The target offset is one view height per unit: height 40 and count 3 give 120, so
		// starting from mStartY 80 the offset is 100 at 150 ms.
		int end = mEndCount*getHeight();
		mCurrentY = (int) (mStartY + (end-mStartY)*time);
		
		invalidate();
	}

	public void hide(boolean anima) {
		if (anima) {
			mStatus = STATUS_HIDE_ANIMATION;
			mAnimationStartTime = System.currentTimeMillis();
			mStartRect.set(mCurrentRect);
			mEndRect.set(mHideRect);

			mStartAlpha = mCurrentAlpha;
			mEndAlpha = 0;
		} else {
			mStatus = STATUS_HIDE;
			mCurrentAlpha = 0;
			mDec.setClickable(false);
		}
		invalidate();
	}

	public void show(boolean anima) {
		if (anima) {
			mStatus = STATUS_SHOW_ANIMATION;
			mAnimationStartTime = System.currentTimeMillis();
			mStartRect.set(mCurrentRect);
			mEndRect.set(mShowRect);

			mStartAlpha = mCurrentAlpha;
			mEndAlpha = 255;
		} else {
			mStatus = STATUS_SHOW;
			mCurrentAlpha = 255;
			mDec.setClickable(true);
		}
		invalidate();
	}

	public void playAnimation() {
		// Only left is interpolated because the shown and hidden rectangles share top, right and
		// bottom; alpha moves between 0 and 255 in the same way.
		float time = (System.currentTimeMillis() - mAnimationStartTime) / 300f;
		if (time < 1) {
			mCurrentRect.left = mStartRect.left + (mEndRect.left - mStartRect.left)* time;
			mCurrentAlpha = (int) (mStartAlpha + (mEndAlpha - mStartAlpha) * time);
		} else {
			mCurrentAlpha = mEndAlpha;
			mCurrentRect.set(mEndRect);
			if (mStatus == STATUS_HIDE_ANIMATION) {
				mDec.setClickable(false);
			} else if (mStatus == STATUS_SHOW_ANIMATION) {
				mDec.setClickable(true);
			}
			mStatus = STATUS_NONE;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mStatus == STATUS_HIDE) {
			mStatus = STATUS_NONE;
			mCurrentRect.set(mHideRect);
		} else if (mStatus == STATUS_SHOW) {
			mStatus = STATUS_NONE;
			mCurrentRect.set(mShowRect);
		} else if (mStatus == STATUS_HIDE_ANIMATION
				|| mStatus == STATUS_SHOW_ANIMATION) {
			playAnimation();
		}
		
		if (mCountStatus == STATUS_COUNT_ANIMATION) {
			playCountAnimation();
		}
		
		

		int height = getHeight();

		float w = height * 0.04f;
		mActionPaint.setStrokeWidth(w);
		mActionPaint.setStyle(Style.STROKE);
		// Insetting by the stroke width keeps the outline inside the view; the inset is undone
		// right after so that later positions use the full rectangle.
		mCurrentRect.inset(w, w);
		canvas.drawRoundRect(mCurrentRect, mCurrentRect.height() / 2,
				mCurrentRect.height() / 2, mActionPaint);
		mCurrentRect.inset(-w, -w);

		float padding = mCurrentRect.height() * 0.2f;
		float by = mCurrentRect.centerY();
		float bx = mCurrentRect.left + mCurrentRect.height() / 2;
		canvas.drawLine(bx - padding, by, bx + padding, by, mActionPaint);

		bx = mCurrentRect.right - mCurrentRect.height() / 2;
		canvas.drawLine(bx - padding, by, bx + padding, by, mActionPaint);
		canvas.drawLine(bx, by - padding, bx, by + padding, mActionPaint);

		mCountPaint.setTextSize(height * 0.6f);
		mCountPaint.setAlpha(mCurrentAlpha);

		// During the scroll the neighbours above and below are drawn too, each offset by a
		// multiple of the height, so they slide into view.
		if (mCountStatus == STATUS_COUNT_ANIMATION) {
			drawText(canvas, mEndCount + 1);
			drawText(canvas, mEndCount);
			drawText(canvas, mEndCount - 1);
		} else {
			drawTextNoAnim(canvas, mEndCount);
		}
	}

	private void drawTextNoAnim(Canvas canvas, int count) {
		int height = getHeight();

		String c = String.valueOf(count);

		canvas.drawText(c,
				mCurrentRect.centerX() - mCountPaint.measureText(c) / 2, height
						/ 2 + mCountPaint.getTextSize() * 0.3f, mCountPaint);

	}

	private void drawText(Canvas canvas, int count) {
		int height = getHeight();

		// Each count sits count*height down the strip; with mCurrentY 120 and height 40, count 3
		// draws at offset 0, count 4 one height above and count 2 one height below.
		int start = count * height;
		int showy = mCurrentY - start;
		if (showy > height * 0.2 || showy < height * 0.8) {
			String c = String.valueOf(count);

			canvas.drawText(c,
					mCurrentRect.centerX() - mCountPaint.measureText(c) / 2, height / 2
							+ showy + mCountPaint.getTextSize() * 0.3f,
					mCountPaint);

		}
	}

	/**
	 * A transparent square that only turns a tap into an ActionListener callback carrying its
	 * ACTION_DEC or ACTION_ADD code.
	 */
	class ActionView extends View implements View.OnClickListener {
		private int mAction = ACTION_ADD;

		public ActionView(Context context, int action) {
			super(context);
			mAction = action;
			setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.action(CountView.this, mAction);
			}
		}

	}

	public interface ActionListener {
		void action(CountView view, int action);
	}
}
