/*
 * Pull-to-refresh spinner: a shadowed white disc holding an arc that grows as the user drags down,
 * driven by touch events passed to event. Releasing far enough snaps the disc into place and spins
 * the arc, then slides it back with a toast once refreshSuccess, refreshFaild or a 15-second
 * timeout ends the spin; a short pull slides straight back. Each leg is a timed interpolation run
 * by checkAnimation, which on completion advances mLoadingState by one and starts the next leg,
 * and onDraw keeps invalidating while loading.
 */
package k1.frame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.k1.store.R;
import com.k1.store.utils.TipsUtils;

import k1.frame.utils.Density;
import k1.frame.utils.Res;

/**
 * 
 * @ClassName: RefreshView
 * @Description: 下拉刷新
 *	
 */
public class RefreshView extends View {

	/**
	 * The states are numbered in the order the legs run, since finishing a leg moves to the state
	 * one higher.
	 */
	private final int LOADINT_STATE_NORMAL = 0;
	private final int LOADING_STATE_GOTOLOAING = 1;
	private final int LOADINT_STATE_LOADING = 2;
	private final int LOADINT_STATE_BACK = 3;
	private boolean go;

	private int mLoadingState = LOADINT_STATE_NORMAL;

	private RectF mRectF;// 显示区域
	private Paint mPaint;// 背景画笔
	private Paint mLoadPaint;// 实际画笔

	private Density mDensity;

	private float mWidth;
	private float mDefaultTop;
	private float mStartY;

	private int mTostMassage = R.string.toast_refresh_faild;

	public RefreshView(Context context) {
		super(context);
		mDensity = Density.getInstence(context);
		mWidth = mDensity.dip2px(40f);
		// Rests the disc just over one diameter above the top edge, out of sight.
		mDefaultTop = -mWidth * 1.2f;
		mRectF = new RectF(0, 0, mWidth, mWidth);
		mRectF.offset(0, mDefaultTop);

		mStartRectF = new RectF();
		mEndRectF = new RectF();

		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);

		mLoadPaint = new Paint();
		mLoadPaint.setColor(Res.color.k1);
		mLoadPaint.setAntiAlias(true);
		mLoadPaint.setStyle(Style.STROKE);
		mLoadPaint.setStrokeWidth(mRectF.width() * 0.1f);
	}

	public void start(float y) {
		if (!isLoading()) {
			go = true;
			mStartAngle = 0;
			mEndAngle = 0 + 90;
			mStartY = y;
			invalidate();
		}
	}

	public void move(float y) {
		if (go) {
			float len = y - mStartY;
			// The sweep grows with the drag: on a 1000-pixel view a 300-pixel pull gives 90 + 108
			// = 198 degrees, and the disc follows at half the drag distance until the sweep
			// reaches 300.
			mEndAngle = 90 + 360f / getHeight() * len;
			if (mEndAngle < 300) {
				mRectF.offsetTo(mRectF.left, -mRectF.height() + 0.5f * len);
			} else {
				mEndAngle = 300;
			}
			invalidate();
		}
	}

	public void cancel(float y) {
		if (go) {
			mTostMassage = R.string.toast_refresh_faild;
			go = false;
			move(y);
			payLoading(LOADING_STATE_GOTOLOAING);
		}
	}

	private boolean isRefresh;

	public boolean isRefresh() {
		return isRefresh;
	}

	public boolean isLoading() {
		boolean loading = false;
		switch (mLoadingState) {
		case LOADING_STATE_GOTOLOAING:
		case LOADINT_STATE_LOADING:
		case LOADINT_STATE_BACK:
			loading = true;
			break;
		}

		return loading;
	}

	public void refreshSuccess() {
		if (isLoading()) {
			mTostMassage = R.string.toast_refresh_success;
			payLoading(LOADINT_STATE_BACK);
		}
	}

	public void refreshFaild() {
		if (isLoading()) {
			mTostMassage = R.string.toast_refresh_faild;
			payLoading(LOADINT_STATE_BACK);
		}
	}

	private void payLoading(int code) {
		mLoadingState = code;

		switch (mLoadingState) {

		case LOADING_STATE_GOTOLOAING:
			float max = mWidth;
			// Refresh starts only if the release left the disc's top more than one diameter below
			// the edge; the disc then settles at exactly that depth over 200 ms.
			if (mRectF.top > max) {
				isRefresh = true;
				mStartRectF.set(mRectF);
				mEndRectF.set(mRectF);
				mEndRectF.offsetTo(mEndRectF.left, max);

				mStartAngleStart = mStartAngle;
				mStartAngleEnd = mStartAngle;

				mEndAngleStart = mEndAngle;
				mEndAngleEnd = mEndAngle;

				mTime = 200;
				mStartTime = System.currentTimeMillis();
				checkAnimation();
			} else {
				isRefresh = false;
				mTostMassage = 0;
				payLoading(LOADINT_STATE_BACK);
			}
			break;
		case LOADINT_STATE_LOADING:
			mStartRectF.set(mRectF);
			mEndRectF.set(mRectF);

			mStartAngleStart = mStartAngle;
			// Twenty turns over 15 s spin the arc's start at 480 degrees per second; if no result
			// arrives by then, the back leg runs with the failure message set at release.
			mStartAngleEnd = mStartAngle + 360 * 20;

			mEndAngleStart = mEndAngle;
			mEndAngleEnd = mEndAngle;
			mTime = 15000;
			mStartTime = System.currentTimeMillis();
			checkAnimation();
			break;
		case LOADINT_STATE_BACK:
			mStartRectF.set(mRectF);
			mEndRectF.set(mRectF);
			mEndRectF.offsetTo(mEndRectF.left, mDefaultTop);

			mStartAngleStart = mStartAngle;
			mStartAngleEnd = mStartAngle;

			mEndAngleStart = mEndAngle;
			// Going back shrinks the sweep to 30 degrees over 400 ms.
			mEndAngleEnd = 30;
			mTime = 400;
			mStartTime = System.currentTimeMillis();
			checkAnimation();

			TipsUtils.showToast(getContext(), mTostMassage);

			break;
		}

		invalidate();
	}

	private float mStartAngle;
	private float mStartAngleStart;
	private float mStartAngleEnd;

	private float mEndAngle;
	private float mEndAngleStart;
	private float mEndAngleEnd;

	private long mStartTime;
	private float mTime;

	private RectF mStartRectF;
	private RectF mEndRectF;

	private boolean checkAnimation() {
		float p = (System.currentTimeMillis() - mStartTime) / mTime;

		float top = 0;

		if (p < 1) {
			top = mStartRectF.top + (mEndRectF.top - mStartRectF.top) * p;

			mStartAngle = mStartAngleStart
					+ (mStartAngleEnd - mStartAngleStart) * p;
			mEndAngle = mEndAngleStart + (mEndAngleEnd - mEndAngleStart) * p;

		} else {
			top = mEndRectF.top;
			mEndAngle = mEndAngleEnd;
			mStartAngle = mStartAngleEnd;
			// After the back leg the state becomes 4, which no case handles, so isLoading turns
			// false and a new pull can start.
			payLoading(++mLoadingState);
		}

		mRectF.offsetTo(mRectF.left, top);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();

		// Centres the disc horizontally at each draw, using the current width.
		mRectF.offsetTo(width / 2 - mRectF.width() / 2, mRectF.top);

		// The shadow is the same disc in translucent black, shifted right and down by 5% of its
		// width.
		float off = mRectF.width() * 0.05f;
		mRectF.offset(off, off);
		int color = mPaint.getColor();
		mPaint.setColor(0x20000000);
		canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), mRectF.width() / 2,
				mPaint);

		mPaint.setColor(color);
		mRectF.offset(-off, -off);

		canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), mRectF.width() / 2,
				mPaint);

		float off1 = mRectF.width() * 0.2f;
		mRectF.inset(off1, off1);

		// The third argument is the sweep, so mEndAngle is the arc length and mStartAngle is its
		// starting angle.
		canvas.drawArc(mRectF, mStartAngle, mEndAngle, false, mLoadPaint);
		mRectF.inset(-off1, -off1);

		if (isLoading()) {
			checkAnimation();
			invalidate();
		} else {
			isRefresh = false;
		}
	}

	private float mY;
	private int status;

	public boolean event(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// The pull starts only after the finger moves down by more than the touch slop from
			// the DOWN point; after that every move is consumed.
			if (status == 0
					&& event.getY()
							- mY > ViewConfiguration.get(getContext())
									.getScaledTouchSlop()) {
				start(event.getY());
				status = 1;
				return true;
			} else if (status == 1) {
				move(event.getY());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			status = 0;
			cancel(event.getY());
			return true;

		case MotionEvent.ACTION_DOWN:
			mY = event.getY();
			status = 0;
			break;
		}

		return false;
	}
}
